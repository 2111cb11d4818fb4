/*
 * Runs the main tabbed screen of a VPN client: four pre-built fragments sit in a ViewPager2 with
 * swiping disabled, and pages change only through the bottom tab layouts, EventBus events or a
 * "page" intent extra. Every page change goes through the page-change callback, which swaps the
 * tab icons. On creation it asks the server for a newer app version and offers a download and
 * install, fetches the device's area and IP when no VPN is active, and shows the privacy dialog if
 * it has not been agreed to. Each resume while logged in fetches the bind code, which then
 * triggers a token check that caches membership data or logs the user out.
 */
package de.blinkt.openvpn.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.AppUtils;
import com.byteclub.rocket.R;
import com.google.gson.JsonObject;
import com.umeng.commonsdk.UMConfigure;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.fragments.ActivityFragment;
import de.blinkt.openvpn.fragments.HomeFragment;
import de.blinkt.openvpn.fragments.MineFragment;
import de.blinkt.openvpn.fragments.NewVipFragment;
import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.ServiceProfile;
import de.blinkt.openvpn.model.TokenNotice;
import de.blinkt.openvpn.model.UpdateDto;
import de.blinkt.openvpn.model.UserBean;
import de.blinkt.openvpn.model.UserDevice;
import de.blinkt.openvpn.service.ChangeConnTimeService;
import de.blinkt.openvpn.service.SubmitVpnStatusService;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiException;
import unnamed.ApiObserver;
import unnamed.ActivityNavigator;
import unnamed.BaseFragment;
import unnamed.ConnectEvent;
import unnamed.DisconnectEvent;
import unnamed.DownloadDialog;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.LoginState;
import unnamed.ManifestMetaUtils;
import unnamed.PrefsStore;
import unnamed.PrivacyDialog;
import unnamed.RetrofitClient;
import unnamed.SwitchPageEvent;
import unnamed.ToastUtils;
import unnamed.UpdateDialog;
import unnamed.UserStatusEvent;

/**
 * Implements OnClickListener so the four tab layouts share one onClick handler, which switches on
 * the clicked view's id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager2 viewPager;
    public ImageView iconSpeedup;
    public ImageView iconVip;
    public ImageView iconActivity;
    public ImageView iconMine;
    public LinearLayout layoutSpeedup;
    public LinearLayout layoutVip;
    public LinearLayout layoutActivity;
    public LinearLayout layoutMine;
    public FragmentStateAdapter pagerAdapter;

    public UpdateDialog updateDialog;
    public DownloadDialog downloadDialog;
    public PrivacyDialog privacyDialog;
    public String filesPath;
    public IOpenVPNServiceInternal vpnService;
    /**
     * Indexed by tab position, in the same order as tabIcons and fragments (0 home, 1 VIP, 2
     * activity, 3 mine); selectTab needs all of these lists to hold four entries.
     */
    public int[] iconsNormal = new int[]{R.mipmap.icon_home_index_n, R.mipmap.icon_home_vip_n, R.mipmap.icon_menu_archiven, R.mipmap.icon_home_m_n};
    public int[] iconsSelected = new int[]{R.mipmap.icon_home_index_s, R.mipmap.icon_home_vip_s, R.mipmap.icon_menu_archive, R.mipmap.icon_home_m_s};
    public List<Fragment> fragments = new ArrayList<>();
    public List<ImageView> tabIcons = new ArrayList<>();
    /**
     * Field initializers run before initView, so iconSpeedup is still null here; currentTabIcon
     * therefore starts null, and the first selectTab skips resetting a previous icon.
     */
    public ImageView currentTabIcon = iconSpeedup;
    public int currentTab = 0;

    /**
     * Converts the raw binder into the AIDL interface; vpnService is null before connection and
     * after the service disconnects, so any caller must check it first.
     */
    public final ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    /**
     * The force flag goes to the dialog; choosing update starts downloadUpdate with the server's
     * download address, while cancel does nothing.
     */
    private void showUpdateDialog(UpdateDto update) {
        updateDialog = new UpdateDialog(this, update.getUpdateContent(), update.isForceUpdate(), new UpdateDialog.Listener() {
            @Override
            public void onUpdate() {
                downloadUpdate(update.getDownloadAddr());
            }

            @Override
            public void onCancel() {

            }
        });
        updateDialog.show();
    }

    /**
     * Sends appCode "vpn" on the io scheduler, tied to the activity lifecycle by bindToLifecycle.
     * A null result is ignored; otherwise the server's vcode is compared with the manifest version
     * code, e.g. server 12 against installed 11 shows the dialog, while 11 against 11 does
     * nothing.
     */
    private void checkAppVersion() {
        JsonObject params = new JsonObject();
        params.addProperty("appCode", "vpn");
        RetrofitClient.getInstance().create(ApiStore.class).checkVersion(params).subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<UpdateDto>() {
            @Override
            public void onSuccess(UpdateDto data, String message) {
                if (data == null) {
                    return;
                }
                int vCode = data.getVcode();
                int versionCode = ManifestMetaUtils.getVersionCode(HomeActivity.this);
                if (vCode > versionCode) {
                    showUpdateDialog(data);
                }
            }
        });
    }

    /**
     * Stores the returned code under "band_code" and only then calls checkLoginToken, so the token
     * check runs only after this request succeeds.
     */
    private void fetchUserBindCode() {
        RetrofitClient.getInstance().create(ApiStore.class).queryUserBindCode().subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<String>() {
            @Override
            public void onSuccess(String data, String message) {
                PrefsStore.putString("band_code", data);
                checkLoginToken();
            }
        });
    }

    /**
     * Jumps to index 2 without smooth scrolling and, unlike onClick, without checking login state.
     */
    public void selectActivityPage(String url) {
        viewPager.setCurrentItem(2, false);
    }

    /**
     * On agreement it records the current version code under "version_code", reports the grant to
     * UMeng and then runs the application's init; on refusal the activity finishes.
     */
    public final void showPrivacyDialog() {
        privacyDialog = new PrivacyDialog(this, new PrivacyDialog.Listener() {
            @Override
            public void onAgree() {
                PrefsStore.putInt("version_code", ManifestMetaUtils.getVersionCode(HomeActivity.this));
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                ICSOpenVPNApplication.getInstance().init();
            }

            @Override
            public void onRefuse() {
                finish();
            }
        });
        privacyDialog.show();
    }

    /**
     * Downloads into the app's private files directory (filesPath set in initView). Both
     * onFinished and onInstallReady hand the file path to installApk; a failure dismisses the
     * dialog and shows a "download failed, try later" toast.
     */
    public void downloadUpdate(String url) {
        downloadDialog = new DownloadDialog(this, filesPath, url, new DownloadDialog.Listener() {
            @Override
            public void onFailed() {
                downloadDialog.dismiss();
                ToastUtils.showShort(HomeActivity.this, "下载失败，请稍后再试");
            }

            @Override
            public void onFinished(String path) {
                ToastUtils.showShort(HomeActivity.this, "下载完成");
                installApk(path);
            }

            @Override
            public void onInstallReady(String path) {
                installApk(path);
            }
        });
        downloadDialog.show();
    }

    /**
     * Copies the DAO result into a new list so a null result counts as empty; with no stored
     * profile nothing is sent. lineId comes from the first profile, and userId, deviceId, ip and
     * area come from values cached in PrefsStore (ip and area are written by fetchUserArea).
     */
    public final void reportDisconnect() {
        List<ServiceProfile> serviceProfiles = new ArrayList<>();
        List<ServiceProfile> profiles = AppDatabase.getInstance().getServiceProfileDao().getAll();
        if (profiles != null) {
            serviceProfiles.addAll(profiles);
        }
        if (serviceProfiles.size() == 0) {
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("userId", PrefsStore.getString("user_id"));
        params.addProperty("deviceId", PrefsStore.getInt("device_id"));
        params.addProperty("lineId", serviceProfiles.get(0).getId());
        params.addProperty("ip", PrefsStore.getString("device_ip"));
        params.addProperty("area", PrefsStore.getString("device_area"));
        RetrofitClient.getInstance().create(ApiStore.class).disConnect(params).subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object data, String message) {
                LogUtils.d("断开上报成功");
            }
        });
    }

    /**
     * Restores the old icon to its normal image, then marks the new one selected; e.g. moving from
     * 0 to 3 sets iconSpeedup to icon_home_index_n and iconMine to icon_home_m_s. The position
     * must be 0–3 or the list and array lookups throw.
     */
    public void selectTab(int position) {
        if (currentTabIcon != null) {
            currentTabIcon.setImageResource(iconsNormal[currentTab]);
        }
        currentTab = position;
        ImageView selectedIcon = tabIcons.get(currentTab);
        selectedIcon.setImageResource(iconsSelected[currentTab]);
        currentTabIcon = selectedIcon;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initData() {
        super.initData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(HomeActivity.this, SubmitVpnStatusService.class);
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        viewPager = findViewById(R.id.viewPager);
        iconSpeedup = findViewById(R.id.icon_speedup);
        iconVip = findViewById(R.id.icon_vip);
        iconActivity = findViewById(R.id.icon_activity);
        iconMine = findViewById(R.id.icon_mine);
        layoutSpeedup = findViewById(R.id.layout_speedup);
        layoutVip = findViewById(R.id.layout_vip);
        layoutActivity = findViewById(R.id.layout_activity);
        layoutMine = findViewById(R.id.layout_mine);
        layoutSpeedup.setOnClickListener(this);
        layoutVip.setOnClickListener(this);
        layoutActivity.setOnClickListener(this);
        layoutMine.setOnClickListener(this);
        fragments.add(new HomeFragment());
        fragments.add(new NewVipFragment());
        fragments.add(new ActivityFragment());
        fragments.add(new MineFragment());
        tabIcons.add(iconSpeedup);
        tabIcons.add(iconVip);
        tabIcons.add(iconActivity);
        tabIcons.add(iconMine);
        filesPath = getFilesDir().getAbsolutePath();
        // With user swiping disabled, pages change only through setCurrentItem calls in this
        // class.
        viewPager.setUserInputEnabled(false);
        // Keeps one neighbouring page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // Returns the instances created above instead of building new ones, so the objects in
        // fragments are the ones onBackPressed and onNewIntent cast and call.
        pagerAdapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return fragments.get(position);
                    case 1:
                        return fragments.get(position);
                    case 2:
                        return fragments.get(position);
                    case 3:
                        return fragments.get(position);
                }
                return null;
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for every page change, whether it came from a tab click, an event or an
                // intent, so the icons always follow the visible page.
                selectTab(position);
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        int currentItem = 0;
        try {
            currentItem = viewPager.getCurrentItem();
            Fragment fragment = fragments.get(currentItem);
            // The current page may consume the back press itself
            if (fragment instanceof BaseFragment) {
                boolean handled = ((BaseFragment) fragment).handleBackPress();
                if (handled) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The VIP and activity tabs require login: a logged-out user is sent to LoginActivity with
        // a "please log in first" toast and the current page stays. The home and mine tabs open
        // without that check.
        switch (v.getId()) {
            case R.id.layout_speedup:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.layout_vip:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(this, LoginActivity.class);
                    ToastUtils.showShort(this, "请先登录!");
                } else {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case R.id.layout_activity:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(this, LoginActivity.class);
                    ToastUtils.showShort(this, "请先登录!");
                } else {
                    viewPager.setCurrentItem(2, false);
                }
                break;
            case R.id.layout_mine:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The version check always runs; the area/IP lookup is skipped while a VPN is active.
        super.onCreate(savedInstanceState);
        checkAppVersion();
        if (!VpnStatus.isVpnActive()) {
            fetchUserArea();
        }
        if (!LoginState.isPrivacyAgreed(this)) {
            showPrivacyDialog();
        }
    }

    /**
     * Delivered on the main thread. It refreshes the bind code, which chains into the token check,
     * and also sends a disconnect report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(TokenNotice notice) {
        notice.getToken();
        fetchUserBindCode();
        reportDisconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchPage(SwitchPageEvent event) {
        viewPager.setCurrentItem(event.getPage(), false);
    }

    /**
     * A "connect" extra equal to "1" posts a ConnectEvent. A "page" extra is parsed as the pager
     * index.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent===================");
        String connect = intent.getStringExtra("connect");
        if (connect != null && connect.equals("1")) {
            EventBus.getDefault().post(new ConnectEvent());
        }
        String page = intent.getStringExtra("page");
        if (page != null) {
            viewPager.setCurrentItem(Integer.parseInt(page), false);
            try {
                int i = Integer.parseInt(page);
                // For page 1 with a vipType extra, the value is forwarded to
                // NewVipFragment.callJsDelayed; the cast relies on index 1 holding that fragment,
                // and any exception is swallowed.
                if (i == 1) {
                    String vipType = intent.getStringExtra("vipType");
                    if (vipType != null) {
                        NewVipFragment fragment = (NewVipFragment) fragments.get(1);
                        fragment.callJsDelayed(vipType);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!LoginState.isNotLoggedIn()) {
            fetchUserBindCode();
        }
    }

    /**
     * The session is treated as expired only when the success message equals the exact server text
     * for an expired login; any other message, null included, counts as valid.
     */
    public final void checkLoginToken() {
        RetrofitClient.getInstance().create(ApiStore.class).checkToken().subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(UserBean data, String message) {
                if (message == null || !message.equals("登录已过期，请重新登录")) {
                    LogUtils.d("验证通过=====" + JsonUtils.toJson(data));
                    // Caches the user JSON, VIP and SVIP end times, free end time and level, then
                    // posts a UserStatusEvent with the end times and level for other screens.
                    PrefsStore.putString("user_bean", JsonUtils.toJson(data));
                    PrefsStore.putString("END_TIME", data.getEndTime());
                    PrefsStore.putString("SVIP_END_TIME", data.getSvipEndTime());
                    PrefsStore.putLong("FREE_END_TIME", data.getFreeEndTime());
                    PrefsStore.putInt("buy_level", data.getLevel());
                    UserStatusEvent userStatusEvent = new UserStatusEvent();
                    userStatusEvent.setEndTime(data.getEndTime());
                    userStatusEvent.setSvipEndTime(data.getSvipEndTime());
                    userStatusEvent.setLevel(data.getLevel());
                    EventBus.getDefault().post(userStatusEvent);
                } else {
                    ToastUtils.showShort(HomeActivity.this, message);
                    // Shows the server's message as a toast before clearing the session.
                    logout();
                }
            }
        });
    }

    /**
     * Saves area and IP in PrefsStore only when data is non-null; reportDisconnect reads these
     * values later.
     */
    public final void fetchUserArea() {
        RetrofitClient.getInstance().create(ApiStore.class).getUserAreaIp().subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<UserDevice>() {
            @Override
            public void onSuccess(UserDevice data, String message) {
                if (data != null) {
                    PrefsStore.putString("device_area", data.getArea());
                    PrefsStore.putString("device_ip", data.getIp());
                    LogUtils.d("area--------" + data.getArea());
                    LogUtils.d("ip--------" + data.getIp());
                }
            }
        });
    }

    /**
     * Delegates installation of the APK at path to AppUtils.installApp.
     */
    public void installApk(String path) {
        AppUtils.installApp(path);
    }

    public final void logout() {
        PrefsStore.clear();
        // PrefsStore.clear wipes every key, so "reconnect_times" is written again right after it.
        PrefsStore.putString("reconnect_times", "2");
        // Posts a DisconnectEvent only when a VPN is active, then deletes the stored profiles and
        // stops ChangeConnTimeService.
        if (VpnStatus.isVpnActive()) {
            EventBus.getDefault().post(new DisconnectEvent());
        }
        AppDatabase.getInstance().getServiceProfileDao().deleteAll();
        Intent intent = new Intent(this, ChangeConnTimeService.class);
        stopService(intent);
        reportDisconnect();
        Intent intent1 = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back cannot return to this
        // screen after logout.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent1);
        finish();
    }

}
