/*
 * Tests the home tab's connect flow against the fake server and Robolectric shadows. Helpers build
 * state in a fixed order: member() or trial() logs in and stores user data, choose() fetches
 * province 1's areas through the app's own Retrofit API and stores the first line as the current
 * one, and config() pre-writes that line's .ovpn file. launch() comes last so the home screen
 * reads all of it. launchVpn() and connect() drive the service-run config download and the
 * LaunchVPN step until the VPN is up. Tests cover connect, timeout, failures, permission refusal,
 * the network lock, notices, remaining time, trial expiry and account events.
 */
package de.blinkt.openvpn.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.byteclub.rocket.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.activities.HomeActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.select_line.SelectLineActivity;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.db.AppDatabase;
import de.blinkt.openvpn.http.api.ApiStore;
import de.blinkt.openvpn.model.AreaAndLine;
import de.blinkt.openvpn.model.ServiceProfile;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlacklistEvent;
import unnamed.ConnectEvent;
import unnamed.ConnectFailedDialog;
import unnamed.DisconnectEvent;
import unnamed.LoginExpiredEvent;
import unnamed.ManifestMetaUtils;
import unnamed.NoticeDialog;
import unnamed.PrefsStore;
import unnamed.RetrofitClient;
import unnamed.ServiceProfileDao;
import unnamed.VpnPreferences;
import unnamed.WebUrls;

public class HomeFragmentTest extends AppHost {
    private HomeActivity home;

    /** Logs in as user 0 with the given member or trial data, which the app's session refresh stores. */
    private JsonObject member(Object... kv) {
        login();
        return user(kv);
    }

    private JsonObject trial() {
        // The trial ends an hour from now (3,600,000 ms), which the countdown test reads as
        // 00:59:ss.
        return member("freeEndTime", System.currentTimeMillis() + 3600000);
    }

    /** Stores line 1 (广州01) as the current line, as the line chooser does. */
    private void choose() throws Exception {
        JsonObject q = new JsonObject();
        q.addProperty("id", 1);
        // Calls the area endpoint for province id 1 synchronously and takes the first area; its
        // first line is 广州01, id 1.
        Object area = ((List<?>) RetrofitClient.getInstance().create(ApiStore.class).getAreaLineByProvinceId(q).execute().body().getData()).get(0);
        Gson g = new Gson();
        // The area comes back as an untyped object, so Gson round-trips it through a JSON tree
        // into AreaAndLine to get typed lines.
        AppDatabase.getInstance().getServiceProfileDao().insert(g.fromJson(g.toJsonTree(area), AreaAndLine.class).getLines().get(0));
    }

    /** Line 1's config as an earlier connect left it. */
    private void config(String text) throws Exception {
        Files.writeString(new File(app.getFilesDir(), "1.ovpn").toPath(), text);
    }

    private void launch() {
        home = launchHome();
    }

    private View v(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        settle();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(int id) {
        dialog().findViewById(id).performClick();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's fake clock by whole seconds, running timers posted in that
        // span such as the connect timeout and the countdowns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs what the trigger starts until LaunchVPN is up (the config download runs as a service). */
    private LaunchVPN launchVpn(Runnable trigger) {
        trigger.run();
        // The download runs as a service and only then queues LaunchVPN, so services are run again
        // on every poll until a start is waiting.
        waitUntil(() -> {
            runServices();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return startNext(LaunchVPN.class);
    }

    private void connect(Runnable trigger) {
        launchVpn(trigger);
        // Runs services so the VPN side can come up, and once more after connecting so work posted
        // on connect completes.
        runServices();
        waitUntil(VpnStatus::isConnected);
        runServices();
    }

    private void startButton() {
        click(R.id.startOrstop);
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStopped() {
        assertTrue(VpnStatus.isDisconnected());
        assertEquals(R.mipmap.icon_start_service, icon(R.id.startOrstop));
        assertFalse(v(R.id.progress_circular).isShown());
    }

    @Test
    public void currentLineShownWithLatencyElseAskedFor() throws Exception {
        launch();
        // With no stored line the screen asks for one, hides the province label, and a start press
        // only toasts.
        assertEquals("请选择线路", text(R.id.provice_line));
        assertFalse(v(R.id.province).isShown());
        startButton();
        assertEquals("请先选择要连接的线路", toast());
        // A line stored after launch is only seen once the screen is launched again.
        choose();
        launch();
        assertEquals("广州01", text(R.id.provice_line));
        assertEquals("广东", text(R.id.province));
        waitUntil(() -> text(R.id.yanchi_tv).matches("\\d+毫秒"));
    }

    @Test
    public void connectReachesConnectedViewCountsTimeAndBytesAndIsReported() throws Exception {
        trial();
        choose();
        PrefsStore.putBoolean("network_status", true);
        launch();
        connect(() -> {
            startButton();
            assertTrue(v(R.id.progress_circular).isShown());
            assertTrue(v(R.id.connect_info).isShown());
        });
        // Exactly one link token reached the server, and it is the one the app stored.
        assertEquals(server.getLinkTokens(), List.of(PrefsStore.getString(WebUrls.LINK_TOKEN)));
        assertTrue(new File(app.getFilesDir(), "1.ovpn").exists());
        VpnPreferences profile = ProfileManager.getInstance(app).getProfileByName("1.ovpn");
        assertEquals("gz01-pass", profile.password);
        // The profile keeps the line's password, and no log message may contain it.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("gz01-pass")));
        assertEquals("-1", profile.connectRetryMax);
        assertEquals(R.mipmap.icon_stop_service, icon(R.id.startOrstop));
        assertTrue(v(R.id.net_info).isShown());
        waitUntil(() -> !text(R.id.in_kb).equals("0 B") && !text(R.id.out_kb).equals("0 B"));
        // Real time must pass for the connected-time counter; 1100 ms leaves a margin, and idleFor
        // runs the one-second tick so it shows at least 00:00:01.
        Thread.sleep(1100);
        idleFor(1);
        assertTrue(text(R.id.connect_time).matches("00:00:0[1-9]"));
        // The connect is reported once, with lineId 1.
        waitUntil(() -> server.getConnectReports().size() == 1);
        assertEquals(1, server.getConnectReports().get(0).get("lineId").getAsInt());
        // While connected both the lock switch and the line chooser are refused, and no screen is
        // started.
        click(R.id.net_lock);
        assertEquals("请断开连接后修改设置", toast());
        click(R.id.go_line);
        assertEquals("请断开连接后再更换线路", toast());
        assertNull(nextActivity());
        // Posting a DisconnectEvent returns the screen to the stopped state.
        EventBus.getDefault().post(new DisconnectEvent());
        settle();
        assertStopped();
    }

    @Test
    public void disconnectButtonAsksStopsAndReports() throws Exception {
        trial();
        choose();
        launch();
        // Here the connect is started by posting a ConnectEvent instead of pressing the button.
        connect(() -> EventBus.getDefault().post(new ConnectEvent()));
        // Earlier reports are counted so only the one this disconnect adds is checked.
        int reports = server.getDisconnectReports().size();
        startButton();
        // The stop button opens DisconnectVPN, and its dialog must be confirmed before the VPN
        // stops.
        startNext(DisconnectVPN.class);
        tap(R.id.dialog_ok);
        settle();
        assertStopped();
        assertFalse(v(R.id.net_info).isShown());
        waitUntil(() -> server.getDisconnectReports().size() == reports + 1);
        JsonObject report = server.getDisconnectReports().get(reports);
        assertEquals(1, report.get("lineId").getAsInt());
        assertEquals(PrefsStore.getString("connect_begin"), report.get("linkStart").getAsString());
    }

    @Test
    public void connectTimesOutAfter15SecondsWithFailureDialog() throws Exception {
        trial();
        choose();
        // A listening socket that never answers keeps the connect pending; try-with-resources
        // closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            config("client\ndev tun\nproto tcp\nremote 127.0.0.1 " + silent.getLocalPort() + "\n");
            launch();
            ShadowChoreographer.setPaused(true); // the progress ring's frames must not move the clock
            launchVpn(this::startButton);
            runServices();
            // At 14 seconds of fake time it is still connecting; one more second reaches the
            // 15-second limit and shows the failure dialog.
            idleFor(14);
            assertTrue(VpnStatus.isConnecting());
            idleFor(1);
            assertTrue(dialog() instanceof ConnectFailedDialog && dialog().isShowing());
            assertStopped();
        }
    }

    @Test
    public void failedConfigDownloadLeavesTheConnect() throws Exception {
        trial();
        choose();
        ServiceProfileDao lines = AppDatabase.getInstance().getServiceProfileDao();
        ServiceProfile line = lines.getAll().get(0);
        line.setFile(server.getBaseUrl() + "ovpn/missing.ovpn");
        lines.deleteAll();
        lines.insert(line);
        launch();
        startButton();
        // Services are run on each poll so the download can fail and hide the ring; afterwards the
        // chooser opens again.
        waitUntil(() -> {
            runServices();
            return !v(R.id.progress_circular).isShown();
        });
        assertStopped();
        click(R.id.go_line);
        assertEquals(SelectLineActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableRemoteShowsFailureDialog() throws Exception {
        trial();
        choose();
        // Binding and then closing a socket yields a local port that refuses connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        config("client\ndev tun\nproto tcp\nremote 127.0.0.1 " + closed.getLocalPort() + "\n");
        launch();
        launchVpn(this::startButton);
        runServices();
        waitUntil(() -> dialog() instanceof ConnectFailedDialog && dialog().isShowing());
        assertStopped();
    }

    @Test
    public void malformedConfigLeavesTheConnect() throws Exception {
        trial();
        choose();
        // An unknown option makes the config unusable, so LaunchVPN is never started.
        config("client\nremote 127.0.0.1 1194\nbogus-option\n");
        launch();
        startButton();
        waitUntil(() -> !v(R.id.progress_circular).isShown());
        assertNull(nextActivity());
        assertStopped();
        // A second press still fetches a link token, the second in total, so the failed attempt
        // left nothing stuck.
        startButton();
        waitUntil(() -> server.getLinkTokens().size() == 2);
    }

    @Test
    public void refusedVpnPermissionToastsAndStartsNothing() throws Exception {
        // Makes VpnService.prepare return a permission intent, so LaunchVPN must ask and wait for
        // a result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        trial();
        choose();
        launch();
        LaunchVPN launcher = launchVpn(this::startButton);
        Intent ask = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Answering RESULT_CANCELED refuses permission: a toast follows and no service is started.
        shadowOf(launcher).receiveResult(ask, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("请授权后再试！", toast());
        assertNull(shadowOf(app).getNextStartedService());
        assertStopped();
    }

    @Test
    public void withoutNetworkOrTrialOrMembershipNothingStarts() throws Exception {
        login();
        choose();
        launch();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network the press only toasts.
        shadowOf(cm).setActiveNetworkInfo(null);
        startButton();
        assertEquals("请联网后尝试连接", toast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With network back but neither trial nor membership, the press fetches no link token and
        // starts nothing.
        startButton();
        assertTrue(server.getLinkTokens().isEmpty());
        assertStopped();
        assertNull(nextActivity());
    }

    @Test
    public void networkLockDialogsSwitchAndStoreIt() {
        agreePrivacy();
        launch();
        // Each toggle asks first; confirming flips the stored network_status and the switch icon.
        click(R.id.net_lock);
        tap(R.id.dialog_ok);
        assertTrue(PrefsStore.getBoolean("network_status"));
        assertEquals(R.mipmap.icon_switch_open, icon(R.id.net_lock));
        click(R.id.net_lock);
        tap(R.id.dialog_ok);
        assertFalse(PrefsStore.getBoolean("network_status"));
        assertEquals(R.mipmap.icon_switch_close, icon(R.id.net_lock));
    }

    @Test
    public void assignedLineHidesChooserAndIsTheOneConnected() {
        JsonObject d = trial();
        d.getAsJsonObject("assignedLines").addProperty("official", 3);
        server.reset(d.toString());
        launch();
        assertFalse(v(R.id.go_line).isShown());
        launchVpn(this::startButton);
        assertEquals("sz01-pass", ProfileManager.getInstance(app).getProfileByName("3.ovpn").password);
    }

    @Test
    public void noticesScrollInBannerAndEmergentOneIsRememberedAsRead() {
        agreePrivacy();
        launch();
        assertEquals("公告：线路维护通知：杭州02线路今晚23点维护。", text(R.id.tv_advertisement));
        // The banner must be selected for its marquee to scroll; tapping it opens notice 1's page
        // with the session token.
        assertTrue(v(R.id.tv_advertisement).isSelected());
        click(R.id.container_ad);
        assertTrue(nextActivity().getStringExtra("url").startsWith(server.getBaseUrl() + "page/notice?id=1&token="));
        // Notice 2 is shown as a NoticeDialog; confirming it stores its id in readMessagesIds and
        // opens its page.
        assertTrue(dialog() instanceof NoticeDialog);
        assertEquals("请更新到最新版本以获得更稳定的连接。", message(dialog()));
        tap(R.id.dialog_ok);
        assertEquals(List.of(2), PrefsStore.getList("readMessagesIds", Integer.class));
        assertTrue(nextActivity().getStringExtra("url").startsWith(server.getBaseUrl() + "page/notice?id=2&token="));
        // Launching again shows no new NoticeDialog, because notice 2 is marked read.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(NoticeDialog.class::isInstance).count());
    }

    @Test
    public void remainingDaysAreTheSvipOnesBeforeVip() {
        member("endTime", LocalDate.now().plusDays(5).toString(), "svipEndTime", LocalDate.now().plusDays(20).toString());
        launch();
        // The SVIP end date is used over the nearer VIP one, counted in whole days left: a date 20
        // days ahead reads 19天.
        waitUntil(() -> text(R.id.last_time).equals("19天"));
    }

    @Test
    public void trialCountsDownAndRunningOutWhileConnectedStopsAndOffersVip() throws Exception {
        trial();
        choose();
        launch();
        // The trial shows a clock-style countdown; with an hour left it starts at 00:59 and must
        // tick.
        waitUntil(() -> text(R.id.remain_time).equals("会员体验时间："));
        String left = text(R.id.last_time);
        assertTrue(left.matches("00:59:\\d\\d"));
        waitUntil(() -> !text(R.id.last_time).equals(left));
        connect(this::startButton);
        // With FREE_END_TIME in the past, the next one-second tick ends the trial while connected:
        // the VPN stops, days read 0天 and a dialog offers membership.
        PrefsStore.putLong("FREE_END_TIME", System.currentTimeMillis() - 1000);
        idleFor(1);
        settle();
        assertStopped();
        assertEquals("0天", text(R.id.last_time));
        assertEquals("免费体验时间已到，若要继续使用，请购买会员", message(dialog()));
        tap(R.id.dialog_ok);
        // Confirming switches to the VIP tab, page 1.
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    @Test
    public void lineChooserOpensAndShareShowsActivityTab() {
        agreePrivacy();
        launch();
        click(R.id.go_line);
        assertEquals(SelectLineActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The share button switches to the activity tab, page 2.
        click(R.id.btn_share);
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void blockedAndExpiredAccountEventsClearTheSessionAndAsk() {
        login();
        launch();
        // A BlacklistEvent clears the token but keeps version_code equal to the app's; cancelling
        // the dialog finishes the home screen.
        EventBus.getDefault().post(new BlacklistEvent());
        assertEquals("", PrefsStore.getString("token"));
        assertEquals(ManifestMetaUtils.getVersionCode(app), PrefsStore.getInt("version_code"));
        assertEquals("账号被限制登录，有疑问请联系客服", message(dialog()));
        tap(R.id.dialog_cancel);
        assertTrue(home.isFinishing());
        login();
        // A LoginExpiredEvent also clears the token, and confirming its dialog opens the login
        // screen.
        EventBus.getDefault().post(new LoginExpiredEvent());
        assertEquals("", PrefsStore.getString("token"));
        assertEquals("2", PrefsStore.getString("reconnect_times"));
        assertEquals("登录已过期,请重新登陆!", message(dialog()));
        tap(R.id.dialog_ok);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
