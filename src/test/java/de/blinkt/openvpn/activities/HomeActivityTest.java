package de.blinkt.openvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.byteclub.rocket.R;
import com.google.gson.JsonObject;
import com.umeng.commonsdk.UMConfigure;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.fragments.NewVipFragment;
import de.blinkt.openvpn.model.ServiceProfile;
import de.blinkt.openvpn.model.TokenNotice;
import de.blinkt.openvpn.service.SubmitVpnStatusService;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DisconnectEvent;
import unnamed.PrefsStore;
import unnamed.PrivacyDialog;
import unnamed.SwitchPageEvent;
import unnamed.UpdateDialog;

public class HomeActivityTest extends AppHost {
    private int disconnects;

    @Test
    public void launchShowsHomeTabWithPrivacyDialogOnFirstRun() {
        HomeActivity home = launchHome();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(4, home.pagerAdapter.getItemCount());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof PrivacyDialog);
        assertEquals(SubmitVpnStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("本机", PrefsStore.getString("device_area"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
    }

    @Test
    public void privacyAgreeStoresConsentAndStartsAnalytics() {
        HomeActivity home = launchHome();
        assertFalse(UMConfigure.getInitStatus());
        home.privacyDialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(1, PrefsStore.getInt("version_code"));
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void privacyRefuseClosesApp() {
        HomeActivity home = launchHome();
        home.privacyDialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        agreePrivacy();
        JsonObject d = data();
        d.getAsJsonObject("version").addProperty("vcode", 2);
        server.reset(d.toString());
        HomeActivity home = launchHome();
        home.updateDialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(home.downloadDialog.isShowing());
        // FileDownloader starts its service from a thread of its own and posts to the main looper with delays
        waitUntil(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().contains("FileDownload")));
        runServices();
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return "下载完成".equals(toast());
        });
        assertTrue(new File(home.getFilesDir(), "update.apk").exists());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void vipAndActivityTabsAskLoggedOutUserToLogIn() {
        HomeActivity home = launchHome();
        for (int id : new int[]{R.id.layout_vip, R.id.layout_activity}) {
            home.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals("请先登录!", toast());
            assertEquals(0, home.viewPager.getCurrentItem());
        }
        home.findViewById(R.id.layout_mine).performClick();
        assertEquals(3, home.viewPager.getCurrentItem());
    }

    @Test
    public void backGoesBackInVipPageBeforeLeaving() {
        login();
        HomeActivity home = launchHome();
        home.findViewById(R.id.layout_vip).performClick();
        settle();
        WebView web = vipPage(home);
        // the history a WebView records while the user follows links
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory(server.getBaseUrl() + "page/help");
        home.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newIntentConnectsShowsPageAndCallsVipPage() {
        login();
        user("endTime", "2099-12-31");
        line(1);
        HomeActivity home = launchHome();
        home.onNewIntent(new Intent().putExtra("connect", "1").putExtra("page", "1").putExtra("vipType", "svip"));
        assertEquals(1, home.viewPager.getCurrentItem());
        waitUntil(() -> server.getLinkTokens().size() == 1);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("appChangeSvip()", shadowOf(vipPage(home)).getLastEvaluatedJavascript());
    }

    @Test
    public void resumeRefreshesSessionData() {
        login();
        user("boundCode", "RK1002", "endTime", "2099-12-31", "svipEndTime", "2098-01-01", "freeEndTime", 4102444800000L, "level", 2);
        launchHome();
        waitUntil(() -> PrefsStore.getInt("buy_level") == 2);
        assertEquals("RK1002", PrefsStore.getString("band_code"));
        assertEquals("2099-12-31", PrefsStore.getString("END_TIME"));
        assertEquals("2098-01-01", PrefsStore.getString("SVIP_END_TIME"));
        assertEquals(4102444800000L, PrefsStore.getLong("FREE_END_TIME"));
    }

    @Test
    public void expiredLoginLogsOut() {
        login();
        PrefsStore.putString("token", "expired-session");
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        EventBus.getDefault().register(this);
        HomeActivity home = launchHome();
        waitUntil(home::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals("登录已过期，请重新登录", toast());
        assertEquals("", PrefsStore.getString("mobile"));
        assertEquals(1, disconnects);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Subscribe
    public void onDisconnect(DisconnectEvent e) {
        disconnects++;
    }

    @Test
    public void tokenNoticeRefreshesSessionAndReportsDisconnectSwitchPageShowsPage() {
        login();
        line(4);
        HomeActivity home = launchHome();
        home.findViewById(R.id.layout_mine).performClick();
        settle();
        assertTrue(texts(home.viewPager).contains("立即开通"));
        user("endTime", "2099-12-31");
        EventBus.getDefault().post(new TokenNotice("test-session"));
        waitUntil(() -> texts(home.viewPager).contains("2099-12-31") && server.getDisconnectReports().size() == 1);
        assertEquals(4, server.getDisconnectReports().get(0).get("lineId").getAsInt());
        SwitchPageEvent e = new SwitchPageEvent();
        e.setPage(0);
        EventBus.getDefault().post(e);
        assertEquals(0, home.viewPager.getCurrentItem());
    }

    private static WebView vipPage(HomeActivity home) {
        return ((NewVipFragment) home.fragments.get(1)).agentWeb.getWebCreator().getWebView();
    }

    /** A line chosen earlier, as the line chooser stores it. */
    private void line(int id) {
        ServiceProfile p = new ServiceProfile();
        p.setId(id);
        p.setFile(server.getBaseUrl() + "ovpn/" + id + ".ovpn");
        AppDatabase.getInstance().getServiceProfileDao().insert(p);
    }
}
