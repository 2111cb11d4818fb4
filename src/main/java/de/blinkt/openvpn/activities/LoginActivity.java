/*
 * Logs the user in with phone and password. login trims both fields, stops with a toast at the
 * first empty one, and posts them to ApiStore.login on an IO scheduler, bound to the screen's
 * lifecycle. On success the token, mobile, user id and device id go to PrefsStore, and a
 * TokenNotice carrying the token is posted on the default EventBus. HomeActivity is then started
 * and this screen closes.
 */
package de.blinkt.openvpn.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.byteclub.rocket.R;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.TokenNotice;
import de.blinkt.openvpn.model.UserBean;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiObserver;
import unnamed.PrefsStore;
import unnamed.RetrofitClient;
import unnamed.ToastUtils;

/** Phone and password login; the server's answer is stored and announced as a TokenNotice. */
public class LoginActivity extends BaseActivity {
    EditText mPhone;
    EditText mPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.top_title)).setText("登录");
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        mPhone = findViewById(R.id.et_phone);
        mPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    public void login() {
        String phone = mPhone.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtils.showShort(this, "请输入手机号");
            return;
        }
        if (password.isEmpty()) {
            ToastUtils.showShort(this, "请输入密码");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("password", password);
        RetrofitClient.getInstance().create(ApiStore.class).login(params).subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<UserBean>() {
            @Override
            public void onSuccess(UserBean data, String message) {
                // The token is written before the notice is posted. ActivityFragment builds its
                // page URL from this stored token and reloads when the URL differs from the one it
                // loaded.
                PrefsStore.putString("token", data.getToken());
                PrefsStore.putString("mobile", data.getMobile());
                PrefsStore.putString("user_id", data.getUserId());
                PrefsStore.putInt("device_id", data.getDeviceId());
                EventBus.getDefault().post(new TokenNotice(data.getToken()));
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
