/*
 * Shows the phone number and bind code stored in PrefsStore, with a menu entry that opens
 * BandCodeActivity.
 */
package de.blinkt.openvpn.activities;

import android.widget.TextView;

import com.byteclub.rocket.R;

import unnamed.ActivityNavigator;
import unnamed.PrefsStore;

/** The account: phone, the stored bind code, and the entry to BandCodeActivity. */
public class AcountActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_acount;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.top_title)).setText("账号信息");
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        findViewById(R.id.menu_band_code).setOnClickListener(v -> ActivityNavigator.start(this, BandCodeActivity.class));
    }

    /**
     * The labels are filled here rather than in initView, so a code just stored under "band_code"
     * by BandCodeActivity shows on return. An empty stored code is shown as not bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        String code = PrefsStore.getString("band_code");
        ((TextView) findViewById(R.id.acount_phone)).setText("手机号：" + PrefsStore.getString("mobile"));
        ((TextView) findViewById(R.id.acount_band_code)).setText("绑定码：" + (code.isEmpty() ? "未绑定" : code));
    }
}
