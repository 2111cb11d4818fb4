/*
 * Keeps the Application instance in a static field set in onCreate, so getInstance and
 * getAppContext return null before then, and attachActivity and setLoginExpired need onCreate to
 * have run. The instance also holds a weak reference to the current activity and a login-expired
 * flag. On start it sets up FileDownloader, and it initialises Umeng with the manifest's channel
 * only if the privacy terms are already agreed.
 */
package de.blinkt.openvpn.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;

import unnamed.LoginState;
import unnamed.ManifestMetaUtils;

public class ICSOpenVPNApplication extends Application {
    // Umeng app key: a setting of this app, like the addresses in WebUrls
    public static final String UMENG_APP_KEY = "65e4dd40530bebe6954839ef";
    private static ICSOpenVPNApplication instance;
    /**
     * A weak reference, so holding the latest activity here does not keep a closed one alive.
     */
    public WeakReference<Activity> currentActivity;
    public boolean loginExpired;

    public static ICSOpenVPNApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static void attachActivity(Activity activity) {
        instance.currentActivity = new WeakReference<>(activity);
    }

    public static void setLoginExpired(boolean expired) {
        instance.loginExpired = expired;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(this);
        // Analytics start only once the user agreed to the privacy terms
        if (LoginState.isPrivacyAgreed(this)) {
            init();
        }
    }

    public void init() {
        String channel = ManifestMetaUtils.getMetaData(this, "UMENG_CHANNEL_VALUE");
        UMConfigure.init(this, UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
