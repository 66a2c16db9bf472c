/*
 * Robolectric tests for the land-report screens: the block list, a block's detail, the area
 * figures screen and its reopening from My collections. Every screen is fed by the stub server
 * that AppTest provides. Most tests first call cacheDistricts, which posts to get_district over
 * HTTP and stores the result as the app's district preference. They then open the list and drive
 * it with click and pick. After each step, await checks the exact set of block names shown. The
 * block names, counts and figures expected here come from that server's fixture data.
 */
package com.hw.juece.land;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.juece.AppTest;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.LandDetailActivity;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.activitys.MyCollectionActivity;
import com.hw.juece.activitys.NadiInfoActivity;
import com.hw.juece.activitys.NadiReportActivity;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.event.ResetPassEvent;
import com.hw.juece.utils.UtileTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandTest extends AppTest {
    @Test
    public void landListByMonthDistrictPlateAndUse() throws Exception {
        signIn();
        cacheDistricts();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_nadi).performClick();
        // Waits until the tile click has queued an activity start, because startNext launches the
        // screen from that queued intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        NadiReportActivity a = startNext(main, NadiReportActivity.class);
        ViewGroup list = a.findViewById(R.id.list_view), months = a.findViewById(R.id.id_gallery);
        // The first load shows the whole city for the current month, which is five blocks.
        await(list, "泉城广场A1地块", "燕山B2地块", "大观园C1地块", "唐冶D3地块", "汉峪E1地块");
        // There are seven month buttons, and the last one, the current month, starts selected.
        assertEquals(7, months.getChildCount());
        assertTrue(months.getChildAt(6).isSelected());
        View row = row(a, "泉城广场A1地块");
        // The row's time starts with the current year and month in YearMonth form, yyyy-MM.
        assertTrue(text(row, R.id.time).startsWith(YearMonth.now().toString()));
        assertEquals("泉城广场", text(row, R.id.address));
        // The video marker depends on the block: A1 shows it and B2 hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.isVideo).getVisibility());
        assertEquals(View.GONE, row(a, "燕山B2地块").findViewById(R.id.isVideo).getVisibility());

        // Month buttons are labelled with the bare month number plus 月, so the month before March
        // is clicked as "2月".
        click(a, YearMonth.now().minusMonths(1).getMonthValue() + "月");
        await(list, "燕山B3地块", "千佛山F1地块", "二七G2地块", "西市场H1地块", "洪家楼J2地块");
        AdapterView<?> types = a.findViewById(R.id.type_grid2);
        pick(types, 1); // 住宅
        await(list, "燕山B3地块", "洪家楼J2地块");
        // With a district chosen, the list holds A1 from the current month next to B3 from the
        // previous one. The month gallery is hidden, as checked on the next assertion, so the
        // month no longer filters the list.
        click(a, "历下区");
        await(list, "泉城广场A1地块", "燕山B3地块", "燕山B5地块", "泉城广场A5地块", "千佛山F4地块");
        assertEquals(View.GONE, months.getVisibility());
        // The plate grid exists only once a district has been picked, so the test waits for it
        // before picking.
        waitFor(() -> a.findViewById(R.id.plate_grid) != null);
        pick(a.findViewById(R.id.plate_grid), 2); // 燕山
        await(list, "燕山B3地块", "燕山B5地块");
        // Resetting the type to all keeps the plate filter, which is why four 燕山 blocks return.
        pick(types, 0); // 全部, still in 燕山
        await(list, "燕山B2地块", "燕山B3地块", "燕山B5地块", "燕山B7地块");
        click(a, "市中区"); // all of its plates, not 燕山's
        await(list, "大观园C1地块", "二七G2地块", "党家K1地块", "大观园C4地块", "二七G6地块");
        // Going back to the whole city brings back the month gallery and the current month's five
        // blocks.
        click(a, "全市");
        await(list, "泉城广场A1地块", "燕山B2地块", "大观园C1地块", "唐冶D3地块", "汉峪E1地块");
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals(7, months.getChildCount());
    }

    @Test
    public void aFailedMonthRequestHidesTheSpinner() throws Exception {
        cacheDistricts();
        // Makes the month request fail and passes only once the latest dialog, the loading
        // spinner, is no longer showing.
        offline(List.of("block_date"), () -> start(NadiReportActivity.class), () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDistrictWithNoBlocksShowsAnEmptyList() throws Exception {
        cacheDistricts();
        NadiReportActivity a = start(NadiReportActivity.class);
        ViewGroup list = a.findViewById(R.id.list_view);
        await(list, "泉城广场A1地块", "燕山B2地块", "大观园C1地块", "唐冶D3地块", "汉峪E1地块");
        click(a, "天桥区");
        // 天桥区 has no blocks, so the list is expected to drop to zero rows instead of keeping the
        // city's.
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void aBlocksDetailShowsItsPlateDeadlineAndVideo() throws Exception {
        LandDetailActivity d = detail("泉城广场A1地块");
        // The detail fills in asynchronously, so the test waits for the block id "1" before
        // reading the other fields.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.block_id).equals("1"));
        assertEquals("泉城广场", text(d.getWindow().getDecorView(), R.id.plate_name));
        // The application deadline is the fixture block's date plus 20 days, in ISO form. For
        // example, a date of the 1st gives the 21st of the same month.
        assertEquals(StubServer.date(server.find("blocks", "1")).plusDays(20).toString(), text(d.getWindow().getDecorView(), R.id.apply_end_time));
        d.findViewById(R.id.video_btn).performClick();
        // The video button starts an ACTION_VIEW intent carrying the block's video address as its
        // data.
        Intent video = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video.juece.example/block1.mp4", video.getDataString());
    }

    @Test
    public void anAreasLandAndSupplyForThePeriod() {
        NadiInfoActivity a = nadiInfo("1", "0", "历下区");
        View v = a.getWindow().getDecorView();
        assertEquals("历下区", text(v, R.id.plate_name));
        // New-house stock: the district's 362 units supplied less the 202 sold so far (53 of them in the period).
        waitFor(() -> text(v, R.id.zongjian_area_num).equals("140000") && text(v, R.id.label_1_1).equals("燕山")
                && text(v, R.id.label_24_2_1).equals("160"));
        // The remaining figures are compared as one list, so a failure shows every mismatch at
        // once. An empty label_5_1 is expected.
        assertEquals(Arrays.asList("218000", "6", "4", "133000", "泉城广场", "84500", "", "73000", "20468", "历山名郡", "35"),
                texts(v, R.id.start_price_num, R.id.area_num, R.id.jy_total_price_num, R.id.label_2_1, R.id.label_3_1,
                        R.id.label_4_1, R.id.label_5_1, R.id.label_2_2, R.id.label_24_1_1, R.id.label_25_1, R.id.label_25_2));
        a.findViewById(R.id.radio_xinfang).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nadi_newhoust_layout).getVisibility());
        // Pressing current_month posts a sticky RefreshEvent for the period from the 2nd of the
        // previous month to the 2nd of this month. With today in May, that runs from 2 April to 2
        // May.
        a.findViewById(R.id.current_month).performClick();
        RefreshEvent sent = EventBus.getDefault().getStickyEvent(RefreshEvent.class);
        LocalDate second = LocalDate.now().withDayOfMonth(2);
        assertEquals(second.minusMonths(1) + " " + second, sent.getTime1() + " " + sent.getTime2());
        // After the period change the area count and stock drop. label_24_2_1 stays at 160, so
        // that figure does not follow the period.
        waitFor(() -> text(v, R.id.area_num).equals("2") && text(v, R.id.zongjian_area_num).equals("47000"));
        assertEquals("160", text(v, R.id.label_24_2_1));
        // A ResetPassEvent on the default bus makes the screen finish.
        EventBus.getDefault().post(new ResetPassEvent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aBlocksAreaOpensFromItsDetailIsSavedAndReopensFromMyCollections() throws Exception {
        signIn();
        LandDetailActivity d = detail("燕山B2地块");
        // area_btn becomes visible only once the detail has loaded its plate.
        waitFor(() -> d.findViewById(R.id.area_btn).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.area_btn).performClick();
        NadiInfoActivity a = startNext(d, NadiInfoActivity.class);
        assertEquals("燕山", text(a.getWindow().getDecorView(), R.id.plate_name));
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.area_num).equals("3"));
        // Menu item id 2 saves the area to collections.
        a.onOptionsItemSelected(new RoboMenuItem(2));
        waitFor(() -> shows(a, "收藏成功"));
        MyCollectionActivity mine = start(MyCollectionActivity.class);
        ListView list = mine.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The newest saved entry is expected at the end of the list, so the last position is read
        // and tapped.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("燕山", text(list.getAdapter().getView(last, null, list), R.id.show_name));
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        NadiInfoActivity b = startNext(mine, NadiInfoActivity.class);
        View v = b.getWindow().getDecorView();
        assertEquals("燕山", text(v, R.id.plate_name));
        waitFor(() -> text(v, R.id.area_num).equals("3"));
        // Reopened from collections, the area shows the same figures as before it was saved.
        assertEquals("88000", text(v, R.id.zongjian_area_num));
    }

    /** NadiInfoActivity as My collections opens it for a type-1 row. */
    private static NadiInfoActivity nadiInfo(String districtId, String plateId, String name) {
        Intent intent = new Intent(HuawuApplication.getInstance(), NadiInfoActivity.class)
                .putExtra("plate_id", plateId).putExtra("district_id", districtId).putExtra("district_name", name);
        return start(NadiInfoActivity.class, intent);
    }

    /** A block's detail, tapped in the land list. */
    private static LandDetailActivity detail(String block) throws Exception {
        // Each call caches the districts itself, so callers can reach a detail without doing it
        // first.
        cacheDistricts();
        NadiReportActivity a = start(NadiReportActivity.class);
        await(a.findViewById(R.id.list_view), "泉城广场A1地块", "燕山B2地块", "大观园C1地块", "唐冶D3地块", "汉峪E1地块");
        click(a, block);
        return startNext(a, LandDetailActivity.class);
    }

    /** Caches get_district/ as a first visit stores it, so the land list loads its months once. */
    private static void cacheDistricts() throws Exception {
        // Posts is_new=1 and stores only the response's data field under default_area.
        UtileTools.saveSharedPerference(HuawuApplication.getInstance(), "default_area", post("get_district", "is_new=1").getString("data"));
    }

    private static JSONObject post(String name, String form) throws Exception {
        // The endpoint name gets a trailing slash, so "get_district" becomes BASE_URL +
        // "get_district/".
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + name + "/").openConnection();
        // Enabling output makes HttpURLConnection send a POST, and the form bytes written next
        // become its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole body as one token, which is parsed
            // as a single JSON object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Waits until the list shows exactly these blocks. */
    private static void await(ViewGroup list, String... blocks) {
        // Names are compared as sets, so row order does not matter. The extra count check catches
        // duplicates. For example, rows B3, B3, J2 against {B3, J2} give equal sets, but three
        // rows against two expected keeps it waiting.
        Set<String> expected = new HashSet<>(Arrays.asList(blocks));
        waitFor(() -> {
            Set<String> names = new HashSet<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(text(list.getChildAt(i), R.id.name));
            }
            return names.equals(expected) && list.getChildCount() == blocks.length;
        });
    }

    private static View row(Activity a, String block) {
        // Climbs from the view holding the text up to the list's direct child, which is the whole
        // row.
        View v = find(a.findViewById(R.id.list_view), block);
        while (v.getParent() != a.findViewById(R.id.list_view)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the view holding this text, or the nearest parent that listens for clicks. */
    private static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // Climbs parents until one has a click listener, so plain labels inside clickable cells
        // still work.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void pick(AdapterView<?> grid, int position) {
        // Passes a freshly built adapter view instead of the on-screen child, with id 0, and
        // relies only on the position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View root, int... ids) {
        // Values are returned in the order the ids were given.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }
}
