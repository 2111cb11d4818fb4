/*
 * Shows the VIP page as a web page in an AgentWeb view that fills relativeLayout, and lets that
 * page call back into the app. onViewCreated builds the web view with the current token and a time
 * value in the URL, then registers an AndroidInterface under the name android. Each onVisibleLoad
 * clears the web cache, registers that object again and reloads a fresh URL. The page's calls
 * arrive on AndroidInterface, which moves them to the main thread and either starts a WeChat
 * payment from WxDataFromHtml or hands TopRightMenu and share text to an OnJsEventCallback. Back
 * presses, lifecycle events and callJsVipChange all go to the same agentWeb, so it must exist
 * before any of them run.
 */
package de.blinkt.openvpn.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;

import butterknife.BindView;

import com.byteclub.rocket.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.BaseFragment;
import unnamed.PrefsStore;
import unnamed.WebUrls;

public class NewVipFragment extends BaseFragment {

    /**
     * Rebuilt on each onViewCreated and null until the first one.
     */
    public AgentWeb agentWeb;
    /**
     * Holds the last URL that onVisibleLoad loaded.
     */
    public String url = "";
    /**
     * Container that AgentWeb fills; NewVipFragment_ViewBinding sets it, so it is non-null only
     * while the view is bound.
     */
    @BindView(R.id.vip_relativeLayout)
    RelativeLayout relativeLayout;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip;
    }

    /**
     * 如果 可以返回处理返回，不能 事件交给 系统处理，一般退出当前的activity
     */
    @Override
    public boolean handleBackPress() {
        // Returns true when the page history has an entry to go back to, so the host leaves that
        // back press alone.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            agentWeb.getWebCreator().getWebView().goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onVisibleLoad(boolean isVisibleToUser) {
        super.onVisibleLoad(isVisibleToUser);

        // Clearing the cache and adding a fresh time value to the URL make each visible load fetch
        // the page again.
        agentWeb.clearWebCache();
        // Registered again under the name android before the load, so the reloaded page can reach
        // it.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(agentWeb, getActivity()));
        // The token is appended straight after WebUrls.vipUrl with no separator, and &time= adds
        // the current milliseconds, so the URL differs from one load to the next.
        url =WebUrls.vipUrl + PrefsStore.getString("token") + "&time=" + System.currentTimeMillis();
        agentWeb.getUrlLoader().loadUrl(url);
    }

    /**
     * Runs callJsVipChange on the main thread about 500 ms later; it can be called from any thread
     * because the Handler is bound to the main looper.
     */
    public void callJsDelayed(String item) {
        new Handler(Looper.getMainLooper()).postDelayed(()-> {
            // 延迟执行的操作（切换到主线程）
            callJsVipChange(item);
        }, 500);
    }

    public final void callJsVipChange(String item) {
        try {
            // Only the exact strings svip and vip call a page function, appChangeSvip or
            // appChangeVip. Any other value, null included, does nothing, and any exception from
            // the call is dropped.
            if ("svip".equals(item)) {
                agentWeb.getJsAccessEntrace().quickCallJs("appChangeSvip");
            } else if ("vip".equals(item)) {
                agentWeb.getJsAccessEntrace().quickCallJs("appChangeVip");
            }
        }catch (Exception ignorer){
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The web view's lifecycle is forwarded before the fragment's own, here and in onPause and
        // onResume alike.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // pause 所有的 H5 执行
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String baseUrl = WebUrls.baseUrl;
        PrefsStore.getString("token");
        System.currentTimeMillis();

        // The container is cleared and any previous AgentWeb destroyed first, so a recreated view
        // does not end up with two web views or leave the old one running.
        relativeLayout.removeAllViews();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }

        String startUrl =  WebUrls.vipUrl + PrefsStore.getString("token") + "&time=" + System.currentTimeMillis();
        // AgentWeb attaches its web view to relativeLayout filling it in both directions, adds the
        // default loading indicator and starts loading startUrl.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(startUrl);

        //添加js交互
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(agentWeb, getActivity()));
    }

    @Keep
    public static class WxDataFromHtml {

        private String packageVal = "";

        private String appid = "";

        private String sign = "";

        private String partnerId = "";

        private String prepayId = "";

        private String nonceStr = "";

        private String timestamp = "";

        /**
         * The static extract methods read the same fields as the getters, and payWx uses them to
         * fill the request.
         */
        public static String extractPackageVal(WxDataFromHtml q) {
            return q.packageVal;
        }


        public static String extractAppid(WxDataFromHtml q) {
            return q.appid;
        }


        public static String extractSign(WxDataFromHtml q) {
            return q.sign;
        }


        public static String extractPartnerId(WxDataFromHtml q) {
            return q.partnerId;
        }


        public static String extractPrepayId(WxDataFromHtml q) {
            return q.prepayId;
        }


        public static String extractNonceStr(WxDataFromHtml q) {
            return q.nonceStr;
        }


        public static String extractTimestamp(WxDataFromHtml q) {
            return q.timestamp;
        }


        public String getPackageVal() {
            return packageVal;
        }


        public void setPackageVal(String packageVal) {
            this.packageVal = packageVal;
        }


        public String getAppid() {
            return appid;
        }


        public void setAppid(String appid) {
            this.appid = appid;
        }


        public String getSign() {
            return sign;
        }


        public void setSign(String sign) {
            this.sign = sign;
        }


        public String getPartnerId() {
            return partnerId;
        }


        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }


        public String getPrepayId() {
            return prepayId;
        }


        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }


        public String getNonceStr() {
            return nonceStr;
        }


        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }


        public String getTimestamp() {
            return timestamp;
        }


        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }


    /**
     * Menu description that the page passes to showTopRightMenu; when the JSON leaves a field out,
     * title and url default to empty and color to #A7AF22.
     */
    @Keep
    public static class TopRightMenu {

        private String title = "";

        private String color = "#A7AF22";

        private String url = "";


        public String getColor() {
            return color;
        }


        public String getTitle() {
            return title;
        }


        public String getUrl() {
            return url;
        }


        public void setColor(String color) {
            this.color = color;
        }


        public void setTitle(String title) {
            this.title = title;
        }


        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * android<-->js
     */
    @Keep
    public static class AndroidInterface {

        private Handler deliver = new Handler(Looper.getMainLooper());

        private AgentWeb agent;

        private Context context;

        /**
         * Created in both constructors with WebUrls.wxAppId; payWx sends each PayReq through it.
         */
        private IWXAPI api = null;

        /**
         * Set only by the three-argument constructor; showTopRightMenu and shareContent deliver to
         * it.
         */
        private OnJsEventCallback callback;

        public AndroidInterface(AgentWeb agent, Context context) {
            this.agent = agent;
            this.context = context;
            api = WXAPIFactory.createWXAPI(this.context, WebUrls.wxAppId,false);

        }

        public AndroidInterface(AgentWeb agent, Context context, OnJsEventCallback callback) {
            this.agent = agent;
            this.context = context;
            api = WXAPIFactory.createWXAPI(this.context,WebUrls.wxAppId, false);
            this.callback = callback;
        }

        @JavascriptInterface
        @Keep
        public void payWx(final String json) {
            // Parsing, the checks and sendReq all run later on the main thread through deliver, so
            // the JS call returns at once with no result.
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    // Gson returns null for null or empty input, and text that is not JSON is
                    // taken as null too, so the check below covers all three cases.
                    WxDataFromHtml payInfo;
                    try {
                        payInfo = gson.fromJson(json, WxDataFromHtml.class);
                    } catch (JsonSyntaxException e) {
                        payInfo = null;
                    }
                    // Empty input and failed parsing end in the same toast and no request. A
                    // well-formed object with missing keys still gets through, carrying empty
                    // strings.
                    if (TextUtils.isEmpty(json) || payInfo == null) {
                        Toast.makeText(context, "\u652f\u4ed8\u5931\u8d25\uff0c\u53c2\u6570\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each PayReq field is copied one to one from the parsed object; packageVal
                    // goes to packageValue and timestamp goes to timeStamp.
                    PayReq request = new PayReq();
                    request.appId = WxDataFromHtml.extractAppid(payInfo);
                    request.partnerId = WxDataFromHtml.extractPartnerId(payInfo);
                    request.prepayId = WxDataFromHtml.extractPrepayId(payInfo);
                    request.packageValue = WxDataFromHtml.extractPackageVal(payInfo);
                    request.nonceStr = WxDataFromHtml.extractNonceStr(payInfo);
                    request.timeStamp = WxDataFromHtml.extractTimestamp(payInfo);
                    request.sign = WxDataFromHtml.extractSign(payInfo);
                    // sendReq reports only whether the request was handed off, and false shows a
                    // toast. The payment's outcome does not come back through this method.
                    boolean hasReq = api.sendReq(request);
                    if (!hasReq) {
                        Toast.makeText(context, "\u652f\u4ed8\u5931\u8d25\uff0c\u5fae\u4fe1\u652f\u4ed8\u8c03\u7528\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        @Keep
        public void showTopRightMenu(final String title) {
            deliver.post(new Runnable() {
                @Override
                public void run() {
                        try {
                            Gson gson = new Gson();
                            TopRightMenu topRightMenu = gson.fromJson(title, TopRightMenu.class);
                            // The menu is forwarded only when the input is non-empty and parses to
                            // an object. Parse errors and any exception from the callback are
                            // swallowed, so the page gets no sign of failure.
                            if (!TextUtils.isEmpty(title) && topRightMenu != null)
                                callback.onInitTopRightMenuEvent(topRightMenu);
                        } catch (Exception ex) {

                        }
                }
            });
        }


        @JavascriptInterface
        @Keep
        public void shareContent(final String content) {
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Empty or null content is dropped; otherwise the text goes to the
                        // callback unchanged, and any exception is swallowed.
                        if (TextUtils.isEmpty(content)) return;
                        callback.onShareContent(content);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Implemented by a host that wants the page's menu and share requests; AndroidInterface calls
     * both methods on the main thread.
     */
    @Keep
    public interface OnJsEventCallback {
        void onInitTopRightMenuEvent(final TopRightMenu topRightMenu);

        void onShareContent(final String content);
    }
}
