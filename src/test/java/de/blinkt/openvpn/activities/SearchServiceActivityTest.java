/*
 * Drives the line search screen end to end and starts it the way a user reaches it: open() goes
 * home, then to the line chooser, then to the search entry, in that order. search() types a word
 * and fires the keyboard search action. row() forces a layout so the result list has view holders
 * that can be clicked. The first test covers empty and unknown queries, starring against the fake
 * server, the offline message and connecting a chosen line back through the home screen. The
 * second covers the login, VIP and SVIP gates.
 */
package de.blinkt.openvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.byteclub.rocket.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.activities.select_line.SelectLineActivity;
import de.blinkt.openvpn.db.AppDatabase;

import java.util.List;

import org.junit.Test;

import unnamed.UserManager;

public class SearchServiceActivityTest extends AppHost {
    private HomeActivity home;
    private SearchServiceActivity s;

    private void open() {
        home = launchHome();
        home.findViewById(R.id.go_line).performClick();
        // Each click only queues an activity start, and startNext brings the queued screen up, so
        // the chooser must exist before its search entry can be clicked.
        startNext(SelectLineActivity.class).findViewById(R.id.search_entry).performClick();
        s = startNext(SearchServiceActivity.class);
    }

    private void search(String word) {
        s.mEditSearch.setText(word);
        // Setting the text alone does not search; the IME_ACTION_SEARCH editor action triggers the
        // query, and settle() lets its work finish before toasts or the list are read.
        s.mEditSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private View row(int position) {
        // RecyclerView binds view holders only after measure and layout; a 1000x5000 box is tall
        // enough for the few rows used here, otherwise findViewHolderForAdapterPosition returns
        // null for unlaid positions.
        s.mListView.measure(0, 0);
        s.mListView.layout(0, 0, 1000, 5000);
        return s.mListView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home screen's connect request, with the line stored as the current one. */
    private Intent connect(int line) {
        // Reads the start a row click queued: it must carry connect "1", and the first stored
        // service profile must already be the chosen line.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("connect"));
        assertEquals(line, AppDatabase.getInstance().getServiceProfileDao().getAll().get(0).getId());
        return intent;
    }

    @Test
    public void searchesOnTheSearchActionAndConnectsTheChosenLineFromHome() {
        login();
        user("endTime", "2099-12-31");
        open();
        // Waits until the stored user data marks the account VIP, so the later row click is not
        // stopped by the membership dialog.
        waitUntil(UserManager::isVip);
        // A blank query shows no toast at all, while an unmatched one shows the no-data toast.
        search(" ");
        assertNull(toast());
        search("xyz");
        assertEquals("暂无数据", toast());
        search("广州");
        assertEquals(List.of(1, 2), s.profiles.stream().map(p -> p.getId()).toList());
        row(0).findViewById(R.id.img_p).performClick();
        // the star takes clicks again once the app has its answer
        waitUntil(() -> server.getFavourites("13800000001").equals(List.of(1)) && row(0).findViewById(R.id.img_p).getVisibility() == View.VISIBLE);
        // The second click removes the favourite again, leaving the server's list for this phone
        // number empty.
        row(0).findViewById(R.id.img_p).performClick();
        waitUntil(() -> server.getFavourites("13800000001").isEmpty());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the search is refused with a toast; the saved NetworkInfo is
        // restored afterwards so the connect below can work.
        shadowOf(cm).setActiveNetworkInfo(null);
        search("深圳");
        assertEquals("网络较差，请稍后重试", toast());
        shadowOf(cm).setActiveNetworkInfo(network);
        row(1).performClick();
        // Feeding the queued intent back into the home screen starts the connect, which the server
        // sees as exactly one link token.
        home.onNewIntent(connect(2));
        waitUntil(() -> server.getLinkTokens().size() == 1);
    }

    @Test
    public void resultsPassTheLoginAndMembershipGatesAndARejectedStarStays() {
        agreePrivacy();
        open();
        // 州 matches enough lines that rows 0, 1 and 3 stand for an open line, a VIP-only line and
        // an SVIP-only line.
        search("州");
        row(0).performClick();
        assertEquals("请先登录再选择线路！", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JsonObject d = user();
        // After server.reset with an empty provinces list the star request is rejected, and once
        // clickable again the star must still show the empty icon.
        d.add("provinces", new JsonArray());
        login();
        server.reset(d.toString());
        row(0).findViewById(R.id.img_p).performClick();
        waitUntil(() -> row(0).findViewById(R.id.img_p).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.ic_star_empty, shadowOf(((ImageView) row(0).findViewById(R.id.img_p)).getDrawable()).getCreatedFromResId());
        row(1).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("此线路仅供付费会员使用"));
        row(3).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("此线路仅供SVIP会员使用"));
        row(0).performClick();
        connect(1);
    }
}
