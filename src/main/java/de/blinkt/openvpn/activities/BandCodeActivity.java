/*
 * Binds a code to the account. submit trims the input, stops with a toast when it is empty, and
 * posts {"code": ...} through ApiStore.bindCode on an IO scheduler, bound to the screen's
 * lifecycle. On success the code is stored under "band_code", which AcountActivity reads on
 * resume, and the input view is swapped for the success view. Both back buttons close the screen.
 */
package de.blinkt.openvpn.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.byteclub.rocket.R;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.http.api.ApiStore;

import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.ApiObserver;
import unnamed.PrefsStore;
import unnamed.RetrofitClient;
import unnamed.ToastUtils;

/** Binds a code to the account; on success the input gives way to the success view. */
public class BandCodeActivity extends BaseActivity {
    @BindView(R.id.top_title)
    TextView mTitle;
    @BindView(R.id.band_code)
    EditText mBandCode;
    @BindView(R.id.view_input)
    LinearLayout mViewInput;
    @BindView(R.id.view_success)
    LinearLayout mViewSuccess;

    @Override
    public int getLayoutId() {
        return R.layout.activity_band_code;
    }

    @Override
    public void initView() {
        super.initView();
        mTitle.setText("绑定码");
    }

    @OnClick(R.id.back_view)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.success_back)
    public void successBack(View view) {
        finish();
    }

    @OnClick(R.id.submit)
    public void submit(View view) {
        String code = mBandCode.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtils.showShort(this, "请输入绑定码");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("code", code);
        RetrofitClient.getInstance().create(ApiStore.class).bindCode(params).subscribeOn(Schedulers.io()).to(bindToLifecycle()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object data, String message) {
                // Only the success path is handled here; the trimmed code that the server accepted
                // is the one stored.
                PrefsStore.putString("band_code", code);
                mViewInput.setVisibility(View.GONE);
                mViewSuccess.setVisibility(View.VISIBLE);
            }
        });
    }
}
