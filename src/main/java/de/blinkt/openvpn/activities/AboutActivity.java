/*
 * Builds the about screen from the activity_about layout: a title bar whose back button closes the
 * screen, the app name from resources, and a version line that joins the installed package's
 * version name with the version code read by ManifestMetaUtils.
 */
package de.blinkt.openvpn.activities;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.byteclub.rocket.R;

import unnamed.ManifestMetaUtils;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.top_title)).setText("关于我们");
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        String versionName = "";
        try {
            // If the package lookup fails, versionName stays empty and the line still shows the
            // code in brackets.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version)).setText("版本号：" + versionName + "（" + ManifestMetaUtils.getVersionCode(this) + "）");
    }
}
