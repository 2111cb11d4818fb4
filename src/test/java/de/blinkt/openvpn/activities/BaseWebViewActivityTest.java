package de.blinkt.openvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.byteclub.rocket.R;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.fragments.NewVipFragment;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import unnamed.WebUrls;

/** The web page screen and its page bridge's menu and share. */
public class BaseWebViewActivityTest extends AppHost {
    /** Mine's help entry. */
    private BaseWebViewActivity helpPage() {
        agreePrivacy();
        HomeActivity home = launchHome();
        home.layoutMine.performClick();
        settle();
        home.findViewById(R.id.menu_help).performClick();
        return startNext(BaseWebViewActivity.class);
    }

    private static ShadowWebView page(BaseWebViewActivity a) {
        return shadowOf(a.agentWeb.getWebCreator().getWebView());
    }

    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
    }

    @Test
    public void helpPageShowsTitleGoesBackInPageThenCloses() {
        BaseWebViewActivity a = helpPage();
        assertEquals("用户帮助", a.binding.titleBar.title.getText().toString());
        ShadowWebView web = page(a);
        assertEquals(WebUrls.helpUrl, web.getLastLoadedUrl());
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        a.binding.titleBar.back.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void customerServiceLinkLeavesWebView() {
        WebView view = helpPage().agentWeb.getWebCreator().getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://" + WebUrls.QIDIAN_QQ_HOST + "/msgrd?v=3")));
        assertEquals("您还未安装微信客户端", toast());
        assertFalse(client.shouldOverrideUrlLoading(view, request(WebUrls.helpUrl + "?p=2")));
    }

    @Test
    public void noUrlCloses() {
        assertTrue(start(new Intent(app, BaseWebViewActivity.class).putExtra("title", "消息")).isFinishing());
    }

    @Test
    public void bridgeMenuOpensItsPageAndShareOpensSheet() {
        BaseWebViewActivity a = helpPage();
        NewVipFragment.AndroidInterface js = (NewVipFragment.AndroidInterface) page(a).getJavascriptInterface("android");
        TextView menu = a.binding.titleBar.rightMenu;
        js.showTopRightMenu("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, menu.getVisibility());
        js.showTopRightMenu("{\"title\":\"记录\",\"url\":\"" + WebUrls.baseUrl + "page/records\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("记录", menu.getText().toString());
        menu.performClick();
        BaseWebViewActivity next = startNext(BaseWebViewActivity.class);
        assertEquals("记录", next.binding.titleBar.title.getText().toString());
        assertEquals(WebUrls.baseUrl + "page/records", page(next).getLastLoadedUrl());
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        js.shareContent("好用的加速器");
        shadowOf(Looper.getMainLooper()).idle();
        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals("好用的加速器", sheet.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
