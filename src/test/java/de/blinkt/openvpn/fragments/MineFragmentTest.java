/*
 * Tests the mine tab of the home screen. showMine() opens it and keeps the fragment's view, text()
 * reads its labels, and click() clicks, idles the main looper and returns the activity start the
 * click queued. The tests check the logged-out state, where most entries lead to login, a member's
 * end dates and renewal, and the logged-in menu's activation, contact and buy entries.
 */
package de.blinkt.openvpn.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.byteclub.rocket.R;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.activities.AboutActivity;
import de.blinkt.openvpn.activities.HomeActivity;
import de.blinkt.openvpn.activities.LoginActivity;
import de.blinkt.openvpn.activities.PackageManagementActivity;

import org.junit.Test;

import unnamed.WebUrls;

public class MineFragmentTest extends AppHost {
    private View mine;

    @Test
    public void loggedOutUserIsSentToLogin() {
        agreePrivacy();
        showMine();
        assertEquals("未登录", text(R.id.user_phone));
        assertEquals("立即开通", text(R.id.buy_now));
        assertEquals(View.GONE, mine.findViewById(R.id.time_view).getVisibility());
        // Each of these entries sends a logged-out user to login, while about and help open
        // without an account.
        for (int id : new int[]{R.id.user_center, R.id.iv_package_manger, R.id.menu_2, R.id.menu_set, R.id.buy_now,
                R.id.iv_connect_manger, R.id.menu_jhm}) {
            assertEquals(LoginActivity.class.getName(), click(id).getComponent().getClassName());
        }
        assertEquals(AboutActivity.class.getName(), click(R.id.menu_about).getComponent().getClassName());
        assertEquals(WebUrls.helpUrl, click(R.id.menu_help).getStringExtra("url"));
        // Contact first asks in a dialog, and confirming it also leads to login.
        click(R.id.menu_contact);
        assertEquals(LoginActivity.class.getName(), click(dialog().findViewById(R.id.dialog_ok)).getComponent().getClassName());
    }

    @Test
    public void memberSeesEndDatesAndRenewalOpensPackageManagement() {
        login();
        // Future VIP and SVIP dates with level 1 turn the buy button into renewal, which opens
        // package management.
        user("endTime", "2099-12-31", "svipEndTime", "2098-01-01", "level", 1);
        showMine();
        waitUntil(() -> text(R.id.buy_now).equals("立即续费"));
        assertEquals("13800000001", text(R.id.user_phone));
        assertEquals("2099-12-31", text(R.id.vip_date));
        assertEquals("2098-01-01", text(R.id.svip_date));
        assertEquals("尊贵的VIP用户欢迎您！", text(R.id.tip_tv));
        assertEquals(PackageManagementActivity.class.getName(), click(R.id.buy_now).getComponent().getClassName());
    }

    @Test
    public void loggedInMenuBuysActivatesAndContactsService() {
        login();
        HomeActivity home = showMine();
        // Activation opens a web page whose URL carries the channel and the session token.
        assertEquals(WebUrls.baseUrl + "page/activation?channel=official&token=test-session", click(R.id.menu_jhm).getStringExtra("url"));
        click(R.id.menu_contact);
        // No WeChat client is installed in the test, so confirming contact only toasts.
        click(dialog().findViewById(R.id.dialog_ok));
        assertEquals("您还未安装微信客户端", toast());
        // buy_level 0: the VIP tab, through the home screen's new intent (singleTask)
        Intent buy = click(R.id.buy_now);
        assertEquals(HomeActivity.class.getName(), buy.getComponent().getClassName());
        home.onNewIntent(buy);
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    private HomeActivity showMine() {
        HomeActivity home = launchHome();
        home.findViewById(R.id.layout_mine).performClick();
        settle();
        // Index 3 of the home screen's fragments list is the mine tab.
        mine = home.fragments.get(3).getView();
        return home;
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        return click(mine.findViewById(id));
    }

    /** Clicks and returns the screen it started; the main looper runs so the next click counts. */
    private Intent click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
