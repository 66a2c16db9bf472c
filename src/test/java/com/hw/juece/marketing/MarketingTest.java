/*
 * Robolectric tests for the marketing flow: the area picker, the market overview, a house's detail
 * with its chart tabs, following a house, the full deal list and saved searches. All of it runs
 * against AppTest's stub server. The picker, search, loaded, detail and ready helpers chain
 * together. Each helper waits until its screen shows data, so tests read only filled figures.
 * deals recomputes the expected deal counts from the server's deals and houses fixtures. offline
 * makes named endpoints fail to check that spinners, retries and closed screens behave.
 */
package com.hw.juece.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hw.juece.AppTest;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.AreaSelectActivity;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.activitys.MarketingActivity;
import com.hw.juece.activitys.MarketingDetailActivity;
import com.hw.juece.activitys.WillSaleActivity;
import com.hw.juece.activitys.fragment.MarketFangxingFragment;
import com.hw.juece.activitys.fragment.MarketLoucengFragment;
import com.hw.juece.activitys.fragment.MarketPriceFragment;
import com.hw.juece.activitys.fragment.MarketQushiFragment;
import com.hw.juece.event.SelectAreaFinishedEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketingTest extends AppTest {
    /** The area picker as the home tile 营销 opens it, districts loaded. */
    private static AreaSelectActivity picker() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_marketing).performClick();
        // Waits for the tile's queued activity start before startNext launches it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AreaSelectActivity a = startNext(main, AreaSelectActivity.class);
        // The 历下区 label showing means the district list has arrived.
        waitFor(() -> shows(a, "历下区"));
        return a;
    }

    /**
     * Clicks only the text view's direct parent, one level up. click in the land tests instead
     * climbs to the first listening ancestor.
     */
    private static void tap(Activity a, String text) {
        ((View) find(a.getWindow().getDecorView(), text).getParent()).performClick();
    }

    private static MarketingActivity loaded(MarketingActivity m) {
        // Three figures from different overview sections must all be non-empty before the screen
        // counts as loaded.
        waitFor(() -> text(m, R.id.chengjiao_num).length() > 0 && text(m, R.id.label_17_1_1).length() > 0 && text(m, R.id.label_24_2_1).length() > 0);
        return m;
    }

    /**
     * Can be called repeatedly on the same picker. Each call starts a fresh MarketingActivity from
     * the latest search intent.
     */
    private static MarketingActivity search(AreaSelectActivity a) {
        a.findViewById(R.id.search_btn).performClick();
        return loaded(startNext(a, MarketingActivity.class));
    }

    /** The detail of the city's first house in the price rank. */
    private static MarketingDetailActivity detail() {
        return detail(search(picker()));
    }

    private static MarketingDetailActivity detail(MarketingActivity m) {
        // label_10_1 holds the first house of the price rank. It is filled asynchronously, so the
        // test waits for it before tapping.
        waitFor(() -> text(m, R.id.label_10_1).length() > 0);
        m.findViewById(R.id.label_10_1).performClick();
        return ready(startNext(m, MarketingDetailActivity.class));
    }

    private static MarketingDetailActivity ready(MarketingDetailActivity d) {
        // The detail is ready once its city title shows the parenthesised part and the deal list
        // has rows.
        waitFor(() -> text(d, R.id.label_city_title).contains("(") && ((LinearLayout) d.findViewById(R.id.linear_list)).getChildCount() > 0);
        return d;
    }

    /** Deals in market.json of the last months (1: this month) whose house has this value. */
    private static String deals(int months, String key, String value) {
        // A deal counts when its m field is below months and its house, looked up by the deal's h
        // field, has the given value under key. m counts back from 0 for this month. So months=1
        // covers this month only, 3 covers three months, and 99 covers every fixture deal. A deal
        // with m=2 counts for 3 but not for 1. The result is a string so it can be compared with
        // screen text.
        int n = 0;
        for (JsonElement e : server.list("deals")) {
            JsonObject d = e.getAsJsonObject();
            n += StubServer.num(d, "m") < months && StubServer.str(server.find("houses", StubServer.str(d, "h")), key).equals(value) ? 1 : 0;
        }
        return String.valueOf(n);
    }

    /** This device's last saved search, as the server lists it for My collections. */
    private static JSONObject lastSaved() throws Exception {
        // Posts this device's mobile_mark to collect_list on the local stub port and takes the
        // last entry. This assumes the newest save comes last and the list is not empty.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/juece/collect_list/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mobile_mark=" + deviceId()).getBytes(StandardCharsets.UTF_8));
        JSONArray saved = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        return saved.getJSONObject(saved.length() - 1);
    }

    /** A saved search opened as My collections opens it. */
    private static MarketingActivity reopen(Activity from, String districtId, String plateId, String showName) {
        // Rebuilds the picker's result. The saved combined name, such as 历下区燕山, goes into the
        // district name, and the event is passed as the same Serializable "selectArea" extra that
        // a search sends.
        SelectAreaFinishedEvent e = new SelectAreaFinishedEvent();
        e.setDistrictId(districtId);
        e.setPlateId(plateId);
        e.setDistrictName(showName);
        return loaded(start(MarketingActivity.class, new Intent(from, MarketingActivity.class).putExtra("selectArea", e)));
    }

    private static View chartTab(MarketingDetailActivity d, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type. If there is none, it fails with the
        // class name.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static ChartData<?> chartData(View tab, int chart) {
        // getData stays null until a chart has data, and it goes null again for an empty period.
        return ((Chart<?>) tab.findViewById(chart)).getData();
    }

    @Test
    public void areaPickSearchesWithTheChosenDistrictPlateRingRoadAndBand() {
        signIn();
        AreaSelectActivity a = picker();
        tap(a, "历下区");
        waitFor(() -> a.findViewById(R.id.plate_grid) != null);
        GridView plates = a.findViewById(R.id.plate_grid);
        // The plate grid has four cells, with 全部 first. Position 2 is 燕山 with id 102, as the later
        // assertion shows.
        assertEquals(4, plates.getAdapter().getCount());
        assertEquals("全部", ((TextView) plates.getAdapter().getView(0, null, plates).findViewById(R.id.grid_item_name)).getText());
        pick(a, R.id.plate_grid, 2);
        pick(a, R.id.loop_gride_view, 1);
        pick(a, R.id.price_gride_view, 2);
        pick(a, R.id.area_gride_view, 3);
        a.findViewById(R.id.search_btn).performClick();
        // The search result travels in the intent's "selectArea" extra. Loop position 1 comes out
        // as 内环 id 1, and area position 3 as id 3, 81-100㎡.
        SelectAreaFinishedEvent e = (SelectAreaFinishedEvent) shadowOf(a).getNextStartedActivity().getSerializableExtra("selectArea");
        assertEquals("1/历下区/102/燕山/1/内环", e.getDistrictId() + "/" + e.getDistrictName() + "/" + e.getPlateId() + "/" + e.getPlateName() + "/" + e.getLoopId() + "/" + e.getLoopName());
        assertEquals("0/3/81-100㎡", e.getMoneySquare() + "/" + e.getVolumeRateId() + "/" + e.getVolumeName());
    }

    @Test
    public void overviewFollowsPeriodAndHouseTypeAndOpensAHouse() {
        signIn();
        MarketingActivity m = search(picker());
        // The default overview counts this month's deals of house type 1.
        assertEquals(deals(1, "house_type_plus_id", "1"), text(m, R.id.chengjiao_num));
        waitFor(() -> text(m, R.id.label_7_1).startsWith("单套最高 |"));
        assertFalse(text(m, R.id.label_25_1).isEmpty());
        m.findViewById(R.id.label_10_1).performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(MarketingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(text(m, R.id.label_10_1), StubServer.str(server.find("houses", detail.getStringExtra("house_id")), "name"));
        // Opening a house from the overview passes to_date "1", the this-month period.
        assertEquals("1", detail.getStringExtra("to_date"));

        m.findViewById(R.id.three_month).performClick();
        // three_month widens the count to the last three months' deals of the same type.
        waitFor(() -> text(m, R.id.chengjiao_num).equals(deals(3, "house_type_plus_id", "1")));
        m.findViewById(R.id.houseType).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The house-type popup lists its options by tag, and "2" is 商业.
        pop.getContentView().findViewWithTag("2").performClick();
        assertEquals("商业", text(m, R.id.houseType));
        waitFor(() -> text(m, R.id.chengjiao_num).equals(deals(3, "house_type_plus_id", "2")));
        // one second-hand shop sold: the price rank's other rows are empty
        waitFor(() -> text(m, R.id.label_13_1).equals("唐冶新区"));
        // Concatenating the four labels makes one check that all of them are empty.
        assertEquals("", text(m, R.id.label_14_1) + text(m, R.id.label_15_1) + text(m, R.id.label_14_2) + text(m, R.id.label_15_5));
    }

    @Test
    public void savedSearchReopensFromCollectionsAndHomeReturns() throws Exception {
        signIn();
        AreaSelectActivity a = picker();
        tap(a, "历下区");
        waitFor(() -> a.findViewById(R.id.plate_grid) != null);
        pick(a, R.id.plate_grid, 2);
        MarketingActivity m = search(a);
        // Menu.FIRST + 1 saves the search, and Menu.FIRST + 2 further down returns home.
        m.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        waitFor(() -> shows(m, "收藏成功"));
        JSONObject c = lastSaved();
        // A saved marketing search is stored as type 4, with the district and plate names joined
        // and district 1, plate 102.
        assertEquals("4/历下区燕山/1/102", c.getInt("type") + "/" + c.getString("show_name") + "/" + c.getString("district_id") + "/" + c.getString("plate_id"));
        // reopened, and saved again under the same name
        MarketingActivity again = reopen(m, c.getString("district_id"), c.getString("plate_id"), c.getString("show_name"));
        // The reopened search must show the same deal count as the search it was saved from.
        assertEquals(text(m, R.id.chengjiao_num), text(again, R.id.chengjiao_num));
        again.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        waitFor(() -> shows(again, "收藏成功"));
        assertEquals("历下区燕山", lastSaved().getString("show_name"));

        m.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        Intent home = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void houseDetailShowsFiguresDealsAndFollowsWithinTheLimits() {
        StubServer.Account account = signIn();
        // Five houses are already followed, and the account is free.
        account.followed.addAll(List.of("1001", "1002", "1003", "1004", "1005"));
        MarketingDetailActivity d = detail();
        String id = d.getIntent().getStringExtra("house_id");
        assertEquals(StubServer.str(server.find("houses", id), "year"), text(d, R.id.year_view));
        // Counts every fixture deal of this house, because 99 exceeds any month offset.
        assertEquals(deals(99, "id", id), text(d, R.id.label_chengjiao_supply));
        assertTrue(shows(d, "全部") && shows(d, "住宅"));
        LinearLayout list = d.findViewById(R.id.linear_list);
        // Both the inline list and list_view hold 11 rows.
        assertEquals(11, list.getChildCount());
        assertEquals(11, ((ListView) d.findViewById(R.id.list_view)).getCount());
        String newest = ((TextView) list.getChildAt(1).findViewById(R.id.content_7)).getText().toString();
        // The string comparison of content_7 requires child 1 to sort no lower than child 10, so
        // rows run from newest down.
        assertTrue(newest.compareTo(((TextView) list.getChildAt(10).findViewById(R.id.content_7)).getText().toString()) >= 0);
        find(d.findViewById(R.id.house_type_group), "住宅").performClick();
        // Choosing 住宅 re-titles the plate rank with that type.
        waitFor(() -> text(d, R.id.label_plate_title).equals("板块排名(住宅)"));

        // free, five followed: the house is added and the screen closes
        d.findViewById(R.id.collectStar).performClick();
        // For a free account, following closes the detail screen.
        waitFor(d::isFinishing);
        assertEquals(6, account.followed.size());
        // The app's follow counter catches up with the server's six.
        waitFor(() -> HuawuApplication.currentCollectionNum == 6);
        // free, six followed: the upgrade offer for another house, nothing added
        MarketingDetailActivity d2 = ready(start(MarketingDetailActivity.class,
                new Intent(d.getIntent()).putExtra("house_id", "1017").putExtra("house_name", "历山名郡")));
        d2.findViewById(R.id.collectStar).performClick();
        // String.valueOf turns a missing message into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("亲,您关注的竞品明显比6个多啊"));
        // The refused follow leaves the star unchecked.
        assertFalse(((CheckBox) d2.findViewById(R.id.collectStar)).isChecked());
        // paid: followed and unfollowed in place; the more button opens every deal
        account.paid = true;
        // The follower count is read first. Following must raise it by one, and unfollowing must
        // return it.
        int followers = Integer.parseInt(text(d2, R.id.gz_num));
        d2.findViewById(R.id.collectStar).performClick();
        waitFor(() -> text(d2, R.id.gz_num).equals("" + (followers + 1)));
        assertTrue(account.followed.contains("1017"));
        d2.findViewById(R.id.collectStar).performClick();
        waitFor(() -> text(d2, R.id.gz_num).equals("" + followers));
        assertFalse(account.followed.contains("1017"));
        d2.findViewById(R.id.more_btn).performClick();
        waitFor(() -> shadowOf(d2).peekNextStartedActivity() != null);
        Intent more = shadowOf(d2).getNextStartedActivity();
        assertEquals(WillSaleActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1017", more.getStringExtra("house_id"));
    }

    @Test
    public void chartTabsDrawTheHousesDealsEachWithItsOwnPeriod() {
        signIn();
        MarketingDetailActivity d = detail();
        String id = d.getIntent().getStringExtra("house_id");
        View trend = chartTab(d, MarketQushiFragment.class);
        waitFor(() -> chartData(trend, R.id.bar_chart) != null);
        // The trend bar chart's first data set sums to this month's deals of the house. The sum is
        // rounded because the values are floats.
        assertEquals(deals(1, "id", id), "" + Math.round(sum(chartData(trend, R.id.bar_chart))));
        trend.findViewWithTag("2").performClick();
        // Tab "2" switches the x values to ten-character labels, and the axis formatter shortens
        // them to five.
        waitFor(() -> chartData(trend, R.id.line_chart).getXVals().get(1).length() == 10);
        LineChart line = trend.findViewById(R.id.line_chart);
        assertEquals(5, line.getXAxis().getFormattedLabel(line.getData().getXVals().get(1), 1, null).length());
        trend.findViewWithTag("5").performClick();
        waitFor(() -> line.getData().getXVals().get(1).length() > 10);
        // Longer labels from tab "5" end in "...". A short label such as 第1周 passes through
        // unchanged on both charts.
        assertTrue(line.getXAxis().getFormattedLabel(line.getData().getXVals().get(1), 1, null).endsWith("..."));
        assertEquals("第1周", line.getXAxis().getFormattedLabel("第1周", 1, null));
        assertEquals("第1周", ((BarChart) trend.findViewById(R.id.bar_chart)).getXAxis().getFormattedLabel("第1周", 1, null));

        for (Class<? extends Fragment> type : List.of(MarketFangxingFragment.class, MarketLoucengFragment.class, MarketPriceFragment.class)) {
            View pie = chartTab(d, type);
            waitFor(() -> chartData(pie, R.id.pie_chart) != null);
            ChartData<?> month = chartData(pie, R.id.pie_chart);
            // Each pie tab ranks its first slice as NO1:, and its values add up to 100 within 3,
            // like rounded percentages.
            assertTrue(month.getXVals().get(0).startsWith("NO1:"));
            assertEquals(100, sum(month), 3);
            pie.findViewById(R.id.six_month).performClick();
            // Compared by identity: the six-month search must replace the data object.
            waitFor(() -> chartData(pie, R.id.pie_chart) != month);
            // a period without deals: the chart says so instead of keeping the last one
            pie.findViewById(R.id.twl_month).performClick();
            // Moving both ends of the custom period a year ahead leaves no deals, so the data must
            // become null.
            nextYear(pie, R.id.start_time_btn);
            nextYear(pie, R.id.end_time_btn);
            pie.findViewById(R.id.search_btn).performClick();
            waitFor(() -> chartData(pie, R.id.pie_chart) == null);
        }
    }

    /** Picks today's date a year on with a chart tab's date button. */
    private static void nextYear(View tab, int button) {
        tab.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The year picker is the first child of the popup content's second child, and its value is
        // raised by one.
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1)).getChildAt(0);
        year.setValue(year.getValue() + 1);
        find(popup.getContentView(), "确定").performClick();
    }

    private static float sum(ChartData<?> data) {
        // Only the first data set is summed.
        float sum = 0;
        for (int i = 0; i < data.getDataSetByIndex(0).getEntryCount(); i++) {
            sum += data.getDataSetByIndex(0).getEntryForIndex(i).getVal();
        }
        return sum;
    }

    @Test
    public void narrowerSelectionCountsFewerDeals() {
        signIn();
        AreaSelectActivity a = picker();
        tap(a, "历下区");
        waitFor(() -> a.findViewById(R.id.plate_grid) != null);
        // The same picker is searched three times, narrowing each time: the district, then one
        // plate, then an area band.
        int district = Integer.parseInt(text(search(a), R.id.chengjiao_num));
        pick(a, R.id.plate_grid, 1);
        int plate = Integer.parseInt(text(search(a), R.id.chengjiao_num));
        pick(a, R.id.area_gride_view, 4);
        int band = Integer.parseInt(text(search(a), R.id.chengjiao_num));
        assertEquals(deals(1, "district_id", "1"), "" + district);
        // Each narrower selection must count strictly fewer deals, and the band must still have
        // some.
        assertTrue(district > plate && plate > band && band > 0);
    }

    @Test
    public void unpaidMoreButtonOffersTheUpgrade() {
        signIn();
        MarketingDetailActivity d = detail();
        d.findViewById(R.id.more_btn).performClick();
        waitFor(() -> "亲,赶紧升级到专业版吧,可以查看所有成交明细哦!".equals(dialogMessage()));
        // The upgrade dialog's positive button reads 购买.
        assertEquals("购买", ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void districtsFailingToLoadDoNotLeaveTheProgressShowing() {
        // When the district load fails, the loading dialog must not stay up.
        offline(List.of("get_district"), () -> start(AreaSelectActivity.class), () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedLoadMoreStopsItsSpinnerSoTheListLoadsMoreAgain() {
        WillSaleActivity w = start(WillSaleActivity.class, new Intent(HuawuApplication.getInstance(), WillSaleActivity.class).putExtra("house_id", "1003"));
        ViewGroup lj = w.findViewById(R.id.list_view);
        // The rows are the first child of list_view.
        ListView rows = (ListView) lj.getChildAt(0);
        // The first page has 12 rows. A later successful load-more brings it to 22.
        waitFor(() -> rows.getAdapter().getCount() == 12);
        // Scrolls far down so that the 加载更多 footer appears.
        rows.scrollListBy(5000);
        waitFor(() -> find(lj, "加载更多") != null);
        // The load-more request fails, and the button must still be there so it can be tapped
        // again.
        offline(List.of("competing_house_deal_list"), () -> find(lj, "加载更多").performClick(), () -> find(lj, "加载更多") != null);
        find(lj, "加载更多").performClick();
        waitFor(() -> rows.getAdapter().getCount() == 22);
    }

    @Test
    public void failuresArrivingAfterTheScreensAreLeftShowNothing() {
        signIn();
        MarketingActivity m = search(picker());
        MarketingDetailActivity d = detail(m);
        // 4 chart tabs and 3 overview sections fail
        offline(List.of("competing_house_info_proportion", "marketing_head", "marketing_price", "marketing_count"), () -> {
            chartTab(d, MarketQushiFragment.class).findViewWithTag("2").performClick();
            for (Class<? extends Fragment> type : List.of(MarketFangxingFragment.class, MarketLoucengFragment.class, MarketPriceFragment.class)) {
                chartTab(d, type).findViewById(R.id.six_month).performClick();
            }
            m.findViewById(R.id.three_month).performClick();
            leave(d);
            leave(m);
        }, failures(7));
    }

    @Test
    public void loggingOutClosesTheMarketingScreen() {
        signIn();
        MarketingActivity m = search(picker());
        // Logging out from a second marketing screen, opened for the whole city with ids 0, must
        // also finish the first one.
        reopen(m, "0", "0", "全市").findViewById(R.id.menu_logout).performClick();
        assertTrue(m.isFinishing());
    }
}
