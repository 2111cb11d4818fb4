/*
 * Shows the VIP and SVIP end dates stored in PrefsStore, and a buy button that starts HomeActivity
 * with the extra "page" set to "1".
 */
package de.blinkt.openvpn.activities;

import android.content.Intent;
import android.widget.TextView;

import com.byteclub.rocket.R;

import unnamed.PrefsStore;

/** The member end dates; buying opens the VIP tab. */
public class PackageManagementActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_package_management;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.top_title)).setText("套餐管理");
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.package_vip)).setText("VIP到期时间：" + orNone(PrefsStore.getString("END_TIME")));
        ((TextView) findViewById(R.id.package_svip)).setText("SVIP到期时间：" + orNone(PrefsStore.getString("SVIP_END_TIME")));
        findViewById(R.id.package_buy).setOnClickListener(v -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("page", "1");
            startActivity(intent);
        });
    }

    /**
     * Needs a non-null string. An empty date means the membership was never opened, so an empty
     * END_TIME shows "VIP到期时间：未开通".
     */
    private static String orNone(String date) {
        return date.isEmpty() ? "未开通" : date;
    }
}
