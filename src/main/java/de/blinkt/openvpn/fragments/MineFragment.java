/*
 * Drives the user-centre screen: it shows the stored phone number or a not-logged-in label, shows
 * VIP and SVIP end times read from PrefsStore, and routes each menu tap to another screen. Views
 * are bound by @BindView ids from the fragment_mine layout. The phone text is refreshed on init
 * and whenever the hidden state changes, while the membership block is refreshed on resume and on
 * each UserStatusEvent delivered on the main thread. Most menu entries send a logged-out user to
 * LoginActivity instead of their target.
 */
package de.blinkt.openvpn.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.byteclub.rocket.R;
import com.umeng.analytics.MobclickAgent;

import de.blinkt.openvpn.activities.AboutActivity;
import de.blinkt.openvpn.activities.AcountActivity;
import de.blinkt.openvpn.activities.BaseWebViewActivity;
import de.blinkt.openvpn.activities.BuyRecordsActivity;
import de.blinkt.openvpn.activities.ConnectManagerActivity;
import de.blinkt.openvpn.activities.HomeActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.PackageManagementActivity;
import de.blinkt.openvpn.activities.SetActivity;
import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.views.UserCenterItemView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseFragment;
import unnamed.ActivityNavigator;
import unnamed.ConfirmDialog;
import unnamed.LoginState;
import unnamed.ManifestMetaUtils;
import unnamed.PrefsStore;
import unnamed.WebUrls;
import unnamed.UserManager;
import unnamed.UserStatusEvent;

public class MineFragment extends BaseFragment {
    @BindView(R.id.user_phone)
    TextView mUserPhone;
    @BindView(R.id.menu_jhm)
    UserCenterItemView mJhmView;
    @BindView(R.id.vip_t)
    TextView mTimeView;
    @BindView(R.id.vip_date)
    TextView mVipDate;
    @BindView(R.id.svip_t)
    TextView mTimeViewSvip;
    @BindView(R.id.svip_date)
    TextView mVipDateSvip;
    @BindView(R.id.tip_tv)
    TextView mTipTv;
    @BindView(R.id.buy_now)
    TextView tvBuyNow;
    @BindView(R.id.time_view_svip)
    LinearLayout svipContainer;
    @BindView(R.id.time_view)
    LinearLayout vipContainer;
    /**
     * Kept in a field so the last contact dialog stays reachable; a new one replaces it on every
     * contact tap.
     */
    public ConfirmDialog customerServiceDialog = null;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Any user-status change re-reads the stored end times, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void change(UserStatusEvent userStatusEvent) {
        updateVipInfo();
    }

    @Override
    public void onInit() {
        super.onInit();
        updateUserPhone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onHiddenStateChanged(boolean hidden) {
        super.onHiddenStateChanged(hidden);
        updateUserPhone();
    }

    public final void updateVipInfo() {
        String overTimeSvip = PrefsStore.getString("SVIP_END_TIME");
        String overTime = PrefsStore.getString("END_TIME");
        // Either non-empty end time counts as a membership: each container is shown only when its
        // own time is set, and the button reads renew. The tip is written SVIP first and VIP
        // second, so with both set the VIP greeting is what remains; with only SVIP set, the SVIP
        // greeting stays and the VIP row is hidden.
        if (!overTimeSvip.isEmpty() || !overTime.isEmpty()) {
            if (overTimeSvip.isEmpty()) {
                svipContainer.setVisibility(View.GONE);
            } else {
                svipContainer.setVisibility(View.VISIBLE);
                mTipTv.setText("尊贵的SVIP用户欢迎您！");
                mVipDateSvip.setText(overTimeSvip);
            }
            if (overTime.isEmpty()) {
                vipContainer.setVisibility(View.GONE);
            } else {
                vipContainer.setVisibility(View.VISIBLE);
                mTipTv.setText("尊贵的VIP用户欢迎您！");
                mVipDate.setText(overTime);
            }
            tvBuyNow.setText("立即续费");

        } else {
            // With no end time at all, both rows are hidden, a join-membership prompt shows, and
            // the button offers to open a membership.
            mTipTv.setText("开通会员享更多权益！");
            vipContainer.setVisibility(View.GONE);
            svipContainer.setVisibility(View.GONE);
            tvBuyNow.setText("立即开通");

        }

    }

    public final void updateUserPhone() {
        // The phone number shown is the stored mobile value, not anything read from the login
        // state.
        boolean loggedOut = LoginState.isNotLoggedIn();
        if (loggedOut) {
            mUserPhone.setText("未登录");
        } else {
            mUserPhone.setText(PrefsStore.getString("mobile"));
        }
    }

    /**
     * One handler serves all ten menu ids. Every entry except menu_about and menu_help checks
     * login first, and menu_contact checks it only after the dialog is confirmed.
     */
    @OnClick({R.id.user_center, R.id.iv_package_manger, R.id.menu_2, R.id.menu_set, R.id.buy_now, R.id.menu_help, R.id.iv_connect_manger, R.id.menu_jhm, R.id.menu_about, R.id.menu_contact})
    public void onClickMenu(View view) {
        switch (view.getId()) {
            case R.id.menu_set:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                    return;
                }
                ActivityNavigator.start(getActivity(), SetActivity.class);
                break;
            case R.id.buy_now:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                    return;
                }
                // buy_level 0 opens HomeActivity with page extra "1"; any other value, including a
                // negative one, opens package management.
                int payFlag = PrefsStore.getInt("buy_level");
                if (payFlag == 0) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("page", "1");
                    startActivity(intent);
                } else {
                    ActivityNavigator.start(getActivity(), PackageManagementActivity.class);
                }
                break;
            case R.id.menu_contact:
                // setCanceledOnTouchOutside(false) below keeps taps outside the dialog from
                // dismissing it. Only onConfirm acts, checking login before logging the analytics
                // event and contacting customer service.
                customerServiceDialog = new ConfirmDialog(getContext(), "联系微信客服需跳转至微信App，确认要启动微信吗？", "确定", "取消",
                        false, new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        if (LoginState.isNotLoggedIn()) {
                            ActivityNavigator.start(getActivity(), LoginActivity.class);
                            return;
                        }
                        MobclickAgent.onEvent(getActivity().getApplicationContext(), "customer_service");
                        UserManager.contactCustomerService(getActivity());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                customerServiceDialog.setCanceledOnTouchOutside(false);
                customerServiceDialog.show();
                break;
            case R.id.menu_about:
                // About and help are open to logged-out users and only record an analytics event
                // before navigating.
                MobclickAgent.onEvent(getActivity().getApplicationContext(), "about_us");
                ActivityNavigator.start(getActivity(), AboutActivity.class);
                break;
            case R.id.iv_connect_manger:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                    return;
                }
                MobclickAgent.onEvent(getActivity().getApplicationContext(), "connect_management");
                ActivityNavigator.start(getActivity(), ConnectManagerActivity.class);
                break;
            case R.id.menu_help:
                MobclickAgent.onEvent(getActivity().getApplicationContext(), "use_help");
                BaseWebViewActivity.start(getActivity(), "用户帮助", WebUrls.helpUrl);
                break;
            case R.id.menu_jhm:
                // Unlike the other gated entries this uses else instead of return, with the same
                // effect: logged-out users only reach LoginActivity.
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                } else {
                    // The activation-code URL is a template: String.replace substitutes every
                    // CNAME with the UMENG_CHANNEL_VALUE manifest meta-data, then every TKN with
                    // the stored token. Because of that order, a channel value containing TKN
                    // would also be replaced.
                    String channel = ManifestMetaUtils.getMetaData(ICSOpenVPNApplication.getAppContext(), "UMENG_CHANNEL_VALUE");
                    String url = WebUrls.activationCodeUrl;
                    url = url.replace("CNAME", channel);
                    url = url.replace("TKN", PrefsStore.getString("token"));
                    BaseWebViewActivity.start(getActivity(), "激活码", url);
                }
                break;
            case R.id.menu_2:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                    return;
                }
                MobclickAgent.onEvent(getActivity().getApplicationContext(), "pay_history");
                ActivityNavigator.start(getActivity(), BuyRecordsActivity.class);
                break;
            case R.id.user_center:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                    return;
                }
                ActivityNavigator.start(getActivity(), AcountActivity.class);
                break;
            case R.id.iv_package_manger:
                if (LoginState.isNotLoggedIn()) {
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                    return;
                }
                ActivityNavigator.start(getActivity(), PackageManagementActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-reads the end times, so changes made on other screens show when the user
        // returns.
        updateVipInfo();
    }
}
