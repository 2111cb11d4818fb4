package de.blinkt.openvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.byteclub.rocket.R;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.model.ServiceProfile;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.VpnPreferences;

@Config(qualifiers = "h1000dp")
public class ConnectManagerActivityTest extends AppHost {
    @Test
    public void appsWithNetworkAccessAreFilteredSelectedAndKeptInTheProfile() throws Exception {
        login();
        ServiceProfile line = new ServiceProfile();
        line.setFile(server.getBaseUrl() + "ovpn/1.ovpn");
        AppDatabase.getInstance().getServiceProfileDao().insert(line);
        install("org.zeta.mail", "Zeta Mail", true);
        install("com.example.browser", "Alpha Browser", true);
        install("org.nolabel.sync", null, true);
        install("com.example.notes", "Offline Notes", false);
        HomeActivity home = launchHome();
        home.findViewById(R.id.layout_mine).performClick();
        settle();
        home.findViewById(R.id.iv_connect_manger).performClick();
        // own controller: onPause saves the profile
        ActivityController<ConnectManagerActivity> c = Robolectric.buildActivity(ConnectManagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ConnectManagerActivity cm = c.get();
        RecyclerView list = cm.findViewById(R.id.app_list);
        waitUntil(() -> rows(list).contains("Zeta Mail"));
        // by name; the notes app has no network access
        assertEquals("Alpha Browser\norg.nolabel.sync\nRocket\nZeta Mail\n", rows(list));
        assertEquals("Alpha Browser\n", filter(cm, "ALPHA"));
        assertEquals("", filter(cm, "example"));
        assertEquals("org.nolabel.sync\n", filter(cm, "nolabel"));
        assertEquals("Zeta Mail\n", filter(cm, "mail"));
        list.getChildAt(1).findViewById(R.id.app_selected).performClick();
        list.getChildAt(0).findViewById(R.id.default_allow).performClick();
        list.getChildAt(0).findViewById(R.id.allow_bypass).performClick();
        c.pause();
        VpnPreferences saved = ProfileManager.getInstance(app).getProfileByName("1.ovpn");
        assertEquals(Collections.singleton("org.zeta.mail"), saved.selectedPackages);
        assertTrue(saved.disallowSelectedApps);
        assertTrue(saved.allowBypass);
        // a reload off the main thread changes the rows only with their notify, on the main thread
        Thread reload = new Thread(() -> cm.adapter.loadInstalledApps(cm));
        reload.start();
        reload.join();
        assertEquals(2, cm.adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, cm.adapter.getItemCount());
        c.stop().destroy();
    }

    /** Types into the filter field; returns the names of the app rows shown then. */
    private String filter(ConnectManagerActivity cm, String text) {
        RecyclerView list = cm.findViewById(R.id.app_list);
        String before = texts(list);
        ((EditText) cm.findViewById(R.id.app_filter)).setText(text);
        waitUntil(() -> !texts(list).equals(before));
        return rows(list);
    }

    private static String rows(RecyclerView list) {
        return texts(list).substring(texts(list.getChildAt(0)).length());
    }

    private void install(String pkg, String label, boolean internet) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.uid = Process.FIRST_APPLICATION_UID + pkg.length(); // apart from the system's uid 0
        if (internet) {
            p.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            p.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app.getPackageManager()).installPackage(p);
    }
}
