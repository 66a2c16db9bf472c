/*
 * Tests the design module: picking an area, the overview screen DesignNewActivity, and the older
 * DesignActivity reached from a saved collection. Expected figures come from the stub server's
 * deals, filtered by house ids and date through areas and months, so assertions follow whatever
 * data the server holds. picker signs in, opens the area picker from the home tile and selects
 * 历下区. search submits that choice and returns the next screen, and reopen builds the
 * DesignActivity intent from a collection row. Failure tests use offline to make named endpoints
 * fail while the screen is being left.
 */
package com.hw.juece.design;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hw.juece.AppTest;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.AreaSelectActivityForDesign;
import com.hw.juece.activitys.DesignActivity;
import com.hw.juece.activitys.DesignNewActivity;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.event.SelectAreaFinishedEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DesignTest extends AppTest {
    /** Deal areas of these houses on the dates accepted. */
    private static double[] areas(Predicate<LocalDate> when, String... houses) {
        // A deal is kept when its h field is one of the houses and its date passes when. The
        // result lists deal areas in server order, and tests compare its length with the shown
        // counts.
        return server.list("deals").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(d -> Arrays.asList(houses).contains(StubServer.str(d, "h")) && when.test(StubServer.date(d)))
                .mapToDouble(d -> StubServer.num(d, "area")).toArray();
    }

    private static Predicate<LocalDate> months(int n) {
        // Keeps dates on or after the first day of the month n-1 months back. So n = 1 means this
        // month, and n = 3 means this month and the two before it.
        return d -> !d.isBefore(YearMonth.now().minusMonths(n - 1).atDay(1));
    }

    /** The design area picker, opened from the home tile 设计 by a signed-in user. */
    private static AreaSelectActivityForDesign picker() {
        signIn();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_design).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AreaSelectActivityForDesign a = startNext(main, AreaSelectActivityForDesign.class);
        waitFor(() -> find(a.getWindow().getDecorView(), "历下区") != null);
        ((View) find(a.getWindow().getDecorView(), "历下区").getParent()).performClick();
        return a;
    }

    private static DesignNewActivity search(AreaSelectActivityForDesign a) {
        find(a.getWindow().getDecorView(), "搜索").performClick();
        return startNext(a, DesignNewActivity.class);
    }

    /** DesignActivity with the intent My collections builds for a row (MyCollectionActivity.onItemClick). */
    private static DesignActivity reopen(JSONObject row) throws Exception {
        // Only a row of type 2 is accepted here. The row's show_name becomes the district name the
        // screen displays.
        assertEquals(2, row.getInt("type"));
        SelectAreaFinishedEvent e = new SelectAreaFinishedEvent();
        e.setDistrictId(row.getString("district_id"));
        e.setPlateId(row.getString("plate_id"));
        e.setDistrictName(row.getString("show_name"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class).putExtra("selectArea", e);
        return start(DesignActivity.class, i);
    }

    /**
     * A design collection row written in the lenient syntax org.json accepts, with unquoted keys
     * and single-quoted strings.
     */
    private static final String ROW = "{type:2,district_id:'1',plate_id:'101',show_name:'历下区泉城广场'}";

    @Test
    public void areaPickOpensTheOverviewOfThatArea() {
        AreaSelectActivityForDesign a = picker();
        waitFor(() -> a.findViewById(R.id.plate_grid) != null);
        pick(a, R.id.plate_grid, 1);       // 泉城广场
        pick(a, R.id.loop_gride_view, 1);  // 内环
        pick(a, R.id.price_gride_view, 3); // plot ratio 0.6-1.0: of 泉城广场's houses only 泉城华府 (0.9, 内环)
        DesignNewActivity d = search(a);
        // One month of deals for 1001 alone gives the expected deal count.
        int n = areas(months(1), "1001").length;
        waitFor(() -> text(d, R.id.chengjiao_num).equals("" + n));
        assertEquals("1", text(d, R.id.zaishou_num));
        assertEquals("历下区泉城广场", text(d, R.id.district_name));
        assertEquals("内环", text(d, R.id.plate_name));
        assertEquals("0.6-1.0", text(d, R.id.content_name));
    }

    @Test
    public void aFailedDistrictLoadHidesTheProgress() {
        // With get_district failing, the progress dialog must end up hidden.
        offline(List.of("get_district"), () -> start(AreaSelectActivityForDesign.class), () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failuresArrivingAfterTheOverviewIsLeftShowNothing() {
        DesignNewActivity d = search(picker());
        // Picking a period reloads the four panels; their requests fail once the screen is gone.
        offline(List.of("design_head", "design_area", "design_total_price", "design_age"), () -> {
            d.findViewById(R.id.three_month).performClick();
            leave(d);
        }, failures(4));
    }

    @Test
    public void overviewFollowsThePeriodAndTheHouseTypePopup() {
        DesignNewActivity d = search(picker());
        // With no further filters, the six listed houses are counted as on sale, and their
        // one-month deals are counted too.
        waitFor(() -> text(d, R.id.chengjiao_num).equals("" + areas(months(1), "1001", "1002", "1003", "1016", "1017", "1018").length));
        assertEquals("6", text(d, R.id.zaishou_num));
        d.findViewById(R.id.three_month).performClick();
        waitFor(() -> text(d, R.id.chengjiao_num).equals("" + areas(months(3), "1001", "1002", "1003", "1016", "1017", "1018").length));
        d.findViewById(R.id.houseType).performClick();
        // The popup option with tag 8 is clicked, and the houseType label then reads 联排.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("8").performClick();
        double[] sold = areas(months(3), "1018"); // 联排 in 历下区: only 领秀城 (2023, so first-hand)
        // label_1_1_1 must match the largest sold area as Java prints a double, so an area of 120
        // shows as 120.0.
        waitFor(() -> text(d, R.id.chengjiao_num).equals("" + sold.length) && text(d, R.id.label_7_1).equals("最高|领秀城")
                && text(d, R.id.label_1_1_1).equals("" + Arrays.stream(sold).max().getAsDouble()) && !text(d, R.id.label_10_3).isEmpty());
        assertEquals("联排", text(d, R.id.houseType));
        assertEquals("1", text(d, R.id.zaishou_num));
        assertEquals("最大|", text(d, R.id.label_1_3));
        assertTrue(text(d, R.id.label_10_1).contains("岁") && text(d, R.id.label_10_3).endsWith("%"));
    }

    @Test
    public void olderDesignScreenOpensFromADesignCollection() throws Exception {
        DesignActivity d = reopen(new JSONObject(ROW));
        // 住宅 in 泉城广场: 泉城华府 (2015, second-hand) and 舜耕雅居 (2021, first-hand)
        waitFor(() -> text(d, R.id.label_1_3).equals("最大 |泉城华府") && text(d, R.id.label_1_1).equals("最大 |舜耕雅居"));
        assertEquals("历下区泉城广场", text(d, R.id.district_name));
        d.findViewById(R.id.twl_month).performClick();
        // This period covers deals on or after the same day one year ago, for house 1016 only.
        double max = Arrays.stream(areas(day -> !day.isBefore(LocalDate.now().minusYears(1)), "1016")).max().getAsDouble();
        waitFor(() -> text(d, R.id.label_1_1_1).equals("" + max));
        // Choosing radio_kehu makes design_kehu_layout visible.
        d.findViewById(R.id.radio_kehu).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.design_kehu_layout).getVisibility());
        assertTrue(text(d, R.id.label_10_3).endsWith("%"));
    }

    @Test
    public void designSearchSavedAndReopenedFromMyCollectionsOpensTheDesignScreen() throws Exception {
        AreaSelectActivityForDesign a = picker();
        waitFor(() -> a.findViewById(R.id.plate_grid) != null);
        pick(a, R.id.plate_grid, 1);
        DesignNewActivity d = search(a);
        // Options item Menu.FIRST + 1 saves the current search as a collection.
        d.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        waitFor(() -> shows(d, "收藏成功"));
        // The saved rows are read straight from the stub server's collect_list endpoint with a
        // POST carrying this device's mark. The test takes the last row of data as the one just
        // saved.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/juece/collect_list/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mobile_mark=" + deviceId()).getBytes("UTF-8"));
        JSONArray rows = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("data");
        JSONObject row = rows.getJSONObject(rows.length() - 1);
        // The saved row keeps district 1 and plate 101, the same ids that ROW uses.
        assertEquals("1/101", row.getString("district_id") + "/" + row.getString("plate_id"));
        DesignActivity reopened = reopen(row);
        waitFor(() -> text(reopened, R.id.label_1_3).equals("最大 |泉城华府"));
        assertEquals("历下区泉城广场", text(reopened, R.id.district_name));
    }

    @Test
    public void loggingOutClosesTheDesignOverview() throws Exception {
        DesignNewActivity d = search(picker());
        // Two design screens are open. Logging out from the second one's menu must finish the
        // first and clear the user.
        DesignActivity other = reopen(new JSONObject(ROW));
        other.onOptionsItemSelected(new RoboMenuItem(1));
        other.findViewById(R.id.menu_logout).performClick();
        assertTrue(d.isFinishing());
        assertNull(HuawuApplication.getInstance().getLocalUser());
    }
}
