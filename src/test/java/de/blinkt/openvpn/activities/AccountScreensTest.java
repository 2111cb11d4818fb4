package de.blinkt.openvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.byteclub.rocket.R;
import com.google.gson.JsonArray;

import de.blinkt.openvpn.AppHost;

import org.junit.Test;

import unnamed.PrefsStore;

public class AccountScreensTest extends AppHost {
    private HomeActivity home;

    @Test
    public void loginChecksCredentialsStoresSessionAndReturnsHome() {
        agreePrivacy();
        user("boundCode", "RK1002");
        LoginActivity login = open(R.id.user_center, LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "000000");
        click(login, R.id.btn_login);
        waitUntil(() -> "手机号或密码错误".equals(toast()));
        assertEquals("", PrefsStore.getString("token"));
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals("13800000001", server.getSessions().get(PrefsStore.getString("token")));
        assertEquals("13800000001", PrefsStore.getString("mobile"));
        assertEquals("1", PrefsStore.getString("user_id"));
        assertEquals(1, PrefsStore.getInt("device_id"));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the TokenNotice: the home screen fetches the account's bind code with the new session
        waitUntil(() -> "RK1002".equals(PrefsStore.getString("band_code")));
    }

    @Test
    public void buyRecordsListedOrEmptyView() {
        login();
        BuyRecordsActivity records = open(R.id.menu_2, BuyRecordsActivity.class);
        assertEquals(2, records.adapter.getItemCount());
        assertTrue(texts(records.findViewById(R.id.area_list)).contains("VIP月卡\n￥30.00\n2023-03-01 10:20:30\n同时连接数（1）"));
        assertEquals(View.GONE, records.findViewById(R.id.empty_view).getVisibility());
        user("records", new JsonArray());
        records = open(R.id.menu_2, BuyRecordsActivity.class);
        assertEquals(View.VISIBLE, records.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void accountOpensBindCodeWhichSubmitsAndGoesBack() {
        login();
        AcountActivity account = open(R.id.user_center, AcountActivity.class);
        assertTrue(screen(account).contains("手机号：13800000001\n绑定码：未绑定"));
        click(account, R.id.menu_band_code);
        BandCodeActivity band = startNext(BandCodeActivity.class);
        click(band, R.id.submit);
        assertEquals("请输入绑定码", toast());
        type(band, R.id.band_code, "RK1002");
        click(band, R.id.submit);
        waitUntil(() -> band.findViewById(R.id.view_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, band.findViewById(R.id.view_input).getVisibility());
        assertEquals("RK1002", PrefsStore.getString("band_code"));
        click(band, R.id.success_back);
        assertTrue(band.isFinishing());
    }

    @Test
    public void aboutPackageManagementAndSettingsOpen() {
        login();
        user("endTime", "2099-12-31");
        assertTrue(screen(open(R.id.menu_about, AboutActivity.class)).contains("Rocket\n版本号：1.0（1）"));
        waitUntil(() -> !PrefsStore.getString("END_TIME").isEmpty());
        PackageManagementActivity pack = open(R.id.iv_package_manger, PackageManagementActivity.class);
        assertTrue(screen(pack).contains("VIP到期时间：2099-12-31\nSVIP到期时间：未开通"));
        click(pack, R.id.package_buy);
        assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("page"));
        assertTrue(screen(open(R.id.menu_set, SetActivity.class)).contains("设置"));
    }

    /** Opens the screen behind a Mine tab entry (the home screen is launched on first use). */
    private <T extends Activity> T open(int entry, Class<T> type) {
        if (home == null) {
            home = launchHome();
            home.findViewById(R.id.layout_mine).performClick();
            settle();
        }
        click(home, entry);
        return startNext(type);
    }

    private static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
