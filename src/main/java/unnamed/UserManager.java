/*
 * Works out membership from values in PrefsStore: VIP and SVIP come from stored end days, and the
 * free trial from an end time in epoch milliseconds. A member is anyone who holds either level.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

/** Membership as stored from the server's answer, and the WeChat customer service. */
public class UserManager {
    public static boolean isVip() {
        return notPast(PrefsStore.getString("END_TIME"));
    }

    public static boolean isSvip() {
        return notPast(PrefsStore.getString("SVIP_END_TIME"));
    }

    public static boolean isMember() {
        return isVip() || isSvip();
    }

    public static boolean isInFreeTrial() {
        // An unset value reads as 0, so no trial counts as active.
        return PrefsStore.getLong("FREE_END_TIME") > System.currentTimeMillis();
    }

    public static String getTrialRemainingTime() {
        // The result is clamped at zero, so an expired trial shows 00:00:00, and 3,725,000 ms left
        // gives 01:02:05.
        long left = PrefsStore.getLong("FREE_END_TIME") - System.currentTimeMillis();
        return DateUtils.formatSeconds((int) (Math.max(0, left) / 1000));
    }

    // The end date ("yyyy-MM-dd") is still a day of membership
    private static boolean notPast(String day) {
        // An empty or unparsable day fails to parse, so the user counts as not having that level.
        Date end = DateUtils.parseDate(day + " 23:59:59");
        return end != null && end.after(new Date());
    }

    public static void contactCustomerService(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WebUrls.wxAppId);
        // When the app is not installed, a short toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort(context, "您还未安装微信客户端");
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = WebUrls.customerServiceCorpId;
        req.url = WebUrls.customerServiceUrl;
        api.sendReq(req);
    }
}
