/*
 * Edits which apps go through the VPN for the profile behind the currently chosen line. initView
 * takes the first row of the chosen-line table, strips the directory from its file path to get a
 * profile name, and looks that name up in ProfileManager, creating a new VpnPreferences with the
 * name if none exists. AppListAdapter edits that profile, the filter box narrows the adapter's
 * list, and installed apps load on a separate thread. onPause adds and saves the profile and the
 * profile list so the next connect uses them.
 */
package de.blinkt.openvpn.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.byteclub.rocket.R;

import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.model.ServiceProfile;

import java.util.List;

import unnamed.AppListAdapter;
import unnamed.ToastUtils;
import unnamed.VpnPreferences;

/** Per-app VPN of the current line's profile (AppListAdapter); saved on leaving for the next connect. */
public class ConnectManagerActivity extends BaseActivity {
    public VpnPreferences profile;
    public AppListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_manager;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.top_title)).setText("连接管理");
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        List<ServiceProfile> lines = AppDatabase.getInstance().getServiceProfileDao().getAll();
        // With no chosen line there is nothing to edit, so the screen closes and profile stays
        // null, which onPause checks.
        if (lines == null || lines.isEmpty()) {
            ToastUtils.showShort(this, "请先选择线路");
            finish();
            return;
        }
        String file = lines.get(0).getFile();
        // For example, "configs/hk1.ovpn" gives "hk1.ovpn", and a path with no slash gives the
        // whole string because lastIndexOf returns -1.
        String name = file.substring(file.lastIndexOf('/') + 1);
        profile = ProfileManager.getInstance(this).getProfileByName(name);
        if (profile == null) {
            profile = new VpnPreferences();
            profile.name = name;
        }
        adapter = new AppListAdapter(this, profile);
        RecyclerView list = findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ((EditText) findViewById(R.id.app_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });
        new Thread(() -> adapter.loadInstalledApps(this)).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (profile != null) {
            ProfileManager manager = ProfileManager.getInstance(this);
            manager.addProfile(profile);
            ProfileManager.saveProfile(this, profile);
            manager.saveProfileList(this);
        }
    }
}
