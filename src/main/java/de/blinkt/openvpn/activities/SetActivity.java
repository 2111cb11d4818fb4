/*
 * Sets up the settings screen on the activity_set layout: its title, and a back button that closes
 * it.
 */
package de.blinkt.openvpn.activities;

import android.widget.TextView;

import com.byteclub.rocket.R;

/** Settings screen: its title bar. */
public class SetActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.top_title)).setText("设置");
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
    }
}
