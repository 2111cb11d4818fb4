/*
 * Checks the home screen's web tabs through Robolectric's ShadowWebView. vipPage() logs in, opens
 * the VIP tab and returns the shadow of its AgentWeb WebView, and page() gets that shadow for any
 * fragment's AgentWeb. The VIP tests check loads that carry the token, reloading when the tab is
 * shown again, back navigation and the payWx JavaScript bridge; the last test checks the activity
 * tab before and after login.
 */
package de.blinkt.openvpn.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.byteclub.rocket.R;
import com.just.agentweb.AgentWeb;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import unnamed.WebUrls;

/** The web tabs of HomeActivity: VIP (with payWx) and activity. */
public class NewVipFragmentTest extends AppHost {
    private HomeActivity home;

    private ShadowWebView vipPage() {
        login();
        home = launchHome();
        home.layoutVip.performClick();
        settle();
        // Index 1 of the fragments list is the VIP tab.
        return page(((NewVipFragment) home.fragments.get(1)).agentWeb);
    }

    private static ShadowWebView page(AgentWeb web) {
        return shadowOf(web.getWebCreator().getWebView());
    }

    @Test
    public void vipPageLoadsWithTokenReloadsWhenShownAndGoesBack() {
        ShadowWebView web = vipPage();
        String first = web.getLastLoadedUrl();
        // The URL carries the session token and a time parameter, so each showing loads a
        // different URL.
        assertTrue(first, first.startsWith(WebUrls.vipUrl + "test-session&time="));
        home.layoutSpeedup.performClick();
        settle();
        home.layoutVip.performClick();
        settle();
        assertNotEquals(first, web.getLastLoadedUrl());
        // With two history entries, back navigates the web page once instead of finishing the home
        // screen.
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        home.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(home.isFinishing());
    }

    @Test
    public void payWxRefusesEmptyOrMalformedDataAndFailsWithoutWeChat() {
        // The bridge is registered under the name android.
        NewVipFragment.AndroidInterface js = (NewVipFragment.AndroidInterface) vipPage().getJavascriptInterface("android");
        js.payWx("");
        // payWx reports through toasts posted to the main looper, so the looper is idled before
        // each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败，参数为空", toast());
        // Well-formed data with the app's WeChat id still fails, because no WeChat client is
        // present.
        js.payWx("{\"appid\":\"" + WebUrls.wxAppId + "\",\"prepayId\":\"wx1\",\"sign\":\"s\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败，微信支付调用失败！", toast());
        // Text that is not JSON gets the same toast as empty data.
        js.payWx("not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败，参数为空", toast());
    }

    /** Logged out, the share button shows the activity page; after a login the tab loads it with the token. */
    @Test
    public void activityTabOpensFromShareButtonAndTab() {
        agreePrivacy();
        home = launchHome();
        home.findViewById(R.id.btn_share).performClick();
        settle();
        assertEquals(2, home.viewPager.getCurrentItem());
        ShadowWebView web = page(((ActivityFragment) home.fragments.get(2)).agentWeb);
        assertEquals(WebUrls.activityUrl, web.getLastLoadedUrl());
        login();
        home.layoutSpeedup.performClick();
        settle();
        home.layoutActivity.performClick();
        settle();
        assertEquals(2, home.viewPager.getCurrentItem());
        // Shown again after login, the tab loads the activity page with the token appended.
        assertEquals(WebUrls.activityUrl + "test-session", web.getLastLoadedUrl());
    }
}
