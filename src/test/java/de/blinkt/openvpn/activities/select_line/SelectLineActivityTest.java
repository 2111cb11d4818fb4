/*
 * Exercises the line chooser. open() logs in, applies the given user fields, opens the chooser
 * from home and waits for the expected section count. row() lays the list out so view holders
 * exist, click() expands a section or stars a row and settles, and shown() reads every visible
 * text of the list. The tests cover expanding sections, the VIP and SVIP switch, province
 * filtering, persistence of the chosen line, favourites reaching the server, dropping a stale
 * latency result, the offline case and the membership gate.
 */
package de.blinkt.openvpn.activities.select_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.byteclub.rocket.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.AppHost;
import de.blinkt.openvpn.activities.HomeActivity;
import de.blinkt.openvpn.db.AppDatabase;

import java.util.List;

import org.junit.Test;

import unnamed.LineRowBinding;
import unnamed.SelectLineSectionAdapter;

public class SelectLineActivityTest extends AppHost {
    private SelectLineActivity s;
    private RecyclerView list;

    /** Logs in with these user fields, opens the chooser from the home tab and waits for its sections. */
    private void open(int sections, Object... fields) {
        login();
        user(fields);
        launchHome().findViewById(R.id.go_line).performClick();
        s = startNext(SelectLineActivity.class);
        list = s.findViewById(R.id.line_list);
        // Sections arrive asynchronously; waiting on the adapter count (favourites, recent and one
        // area give three) keeps later positions stable.
        waitUntil(() -> list.getAdapter().getItemCount() == sections);
    }

    private View row(int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        settle();
    }

    private String shown() {
        // Forces a layout first so texts() sees bound rows rather than an empty list.
        row(0);
        return texts(list);
    }

    @Test
    public void listsProvincesAreasAndLinesAndKeepsTheChosenLineAfterRestart() {
        open(3, "favourites", List.of(2), "recent", List.of(4));
        assertEquals("广东省\n浙江省\n四川省\n", texts(s.findViewById(R.id.province_list)));
        // Expands from the last section down, so rows inserted by one expansion never shift the
        // position of a header still to be clicked.
        for (int i = 2; i >= 0; i--) {
            click(i, R.id.iv_arrow);
        }
        // Latencies vary, hence the \d+ms pattern; rows run favourites header, its line, recent
        // header, its line, then the 广州 area and its line.
        waitUntil(() -> shown().matches("我的收藏\\(1\\)\n广州02\n联通\n\\d+ms\n最近使用\\(1\\)\n杭州01\n电信\n\\d+ms\n广州\\(1\\)\n广州01\n电信\n\\d+ms\n"));
        // Position 4 is the 广州 header; collapsing it removes its single line row, leaving five
        // items.
        click(4, R.id.iv_arrow);
        assertEquals(5, list.getAdapter().getItemCount());
        // Switching to SVIP reloads the areas collapsed, so only headers remain.
        s.findViewById(R.id.type_svip).performClick();
        waitUntil(() -> shown().equals("我的收藏(1)\n最近使用(1)\n深圳(1)\n"));
        // Province rows carry their id as a view tag; tag 2 is the province whose areas include
        // 杭州.
        s.findViewById(R.id.province_list).findViewWithTag(2).performClick();
        waitUntil(() -> shown().equals("我的收藏(1)\n最近使用(1)\n杭州(1)\n"));
        // Expanding the recent section puts its line (杭州01, id 4) at row 2, and clicking a line
        // stores it and finishes the chooser.
        click(1, R.id.iv_arrow);
        row(2).performClick();
        assertTrue(s.isFinishing());
        // With the database closed, the home screen must read the choice back from storage rather
        // than from memory.
        AppDatabase.getInstance().close();
        HomeActivity home = launchHome();
        // Latency lines are stripped because their value varies.
        assertEquals("浙江\n杭州01\n", texts(home.findViewById(R.id.go_line)).replaceAll("\\d+毫秒\n", ""));
    }

    @Test
    public void starReachesServerAndRejectedStarStays() {
        open(3);
        click(2, R.id.iv_arrow);
        // Row 3 is 广州01 (id 1) under the expanded area; each star click toggles it on the server
        // and in the favourites header count.
        click(3, R.id.iv_favourite);
        waitUntil(() -> server.getFavourites("13800000001").equals(List.of(1)) && shown().startsWith("我的收藏(1)"));
        click(3, R.id.iv_favourite);
        waitUntil(() -> server.getFavourites("13800000001").isEmpty() && shown().startsWith("我的收藏(0)"));
        JsonObject d = user();
        // An empty provinces list in the reset server data makes the next star request fail, so a
        // toast appears and the star stays empty.
        d.add("provinces", new JsonArray());
        server.reset(d.toString());
        click(3, R.id.iv_favourite);
        waitUntil(() -> "操作失败，请稍后重试".equals(toast()));
        ImageView star = row(3).findViewById(R.id.iv_favourite);
        assertEquals(R.mipmap.ic_star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lateLatencyForAReplacedRowIsDropped() {
        open(3);
        s.findViewById(R.id.province_list).findViewWithTag(2).performClick();
        waitUntil(() -> shown().equals("我的收藏(0)\n最近使用(0)\n杭州(1)\n"));
        click(2, R.id.iv_arrow);
        // Waits for a real latency so the value read next is stable.
        waitUntil(() -> shown().matches("(?s).*杭州01\n电信\n\\d+ms\n"));
        SelectLineSectionAdapter a = (SelectLineSectionAdapter) list.getAdapter();
        LineRowBinding b = ((SelectLineSectionAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(3)).getBinding();
        String before = b.tvLatency.getText().toString();
        a.applyLatencyResult(b, 1, 2, 0, 777L);
        assertEquals(before, b.tvLatency.getText().toString());
        assertEquals(before, a.getItems().get(2).getLines().get(0).getYanchi() + "ms");
        // With the matching id 4 the same latency is shown as 777ms.
        a.applyLatencyResult(b, 4, 2, 0, 777L);
        assertEquals("777ms", b.tvLatency.getText().toString());
    }

    @Test
    public void unreachableServerLeavesFavouritesAndRecentLinesEmpty() {
        login();
        // With the server stopped the favourites and recent requests fail, leaving only the two
        // empty headers.
        server.stop();
        server = null; // the next test starts it again
        s = start(new Intent(app, SelectLineActivity.class));
        list = s.findViewById(R.id.line_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("我的收藏(0)\n最近使用(0)\n", shown());
    }

    @Test
    public void chooserLetsAVipTakeVipLinesButNotSvipLines() {
        // A far endTime makes the account VIP but not SVIP.
        open(3, "endTime", "2099-12-31");
        s.findViewById(R.id.type_svip).performClick();
        waitUntil(() -> shown().endsWith("深圳(1)\n"));
        click(2, R.id.iv_arrow);
        row(3).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("此线路仅供SVIP会员使用"));
        // A blocked line is never stored as the current line.
        assertTrue(AppDatabase.getInstance().getServiceProfileDao().getAll().isEmpty());
        s.findViewById(R.id.type_vip).performClick();
        waitUntil(() -> shown().endsWith("广州(1)\n"));
        click(2, R.id.iv_arrow);
        row(3).performClick();
        // The VIP line under 广州, id 2, becomes the stored current line.
        assertEquals(2, AppDatabase.getInstance().getServiceProfileDao().getAll().get(0).getId());
    }
}
