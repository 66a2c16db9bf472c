/*
 * Exercises the competitor module against the stub server: the followed-houses page, the compare
 * page, the house ordering screen, the comparison charts and a house's deal list. follow signs in
 * and writes house ids into the account's followed list before any screen opens. The account field
 * keeps that record, so tests can check what the app saved back. Expected deal counts are computed
 * from the server's own data through deals, not fixed. The helpers page, list and text reach a
 * fragment's view, its collect_listView and a row's TextView. open and comparePage wait until the
 * pages or the compare reloads have settled before a test acts.
 */
package com.hw.juece.competitor;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonElement;
import com.hw.juece.AppTest;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.*;
import com.hw.juece.activitys.fragment.*;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompetitorTest extends AppTest {
    /**
     * The server record that follow signed in with. Tests read its followed list and device after
     * the app acts.
     */
    private StubServer.Account account;

    @Test
    public void followedHousesShowTheirDealsForEachPeriodAndOpenTheirDetail() {
        // Rows follow the followed order: row 0 is 1001 and row 1 is 1003. Expected numbers use
        // deals with 1 month by default, 6 for the half-year button and 12 for the custom range.
        follow("1001", "1003");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_competitor).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        CompetitorActivity a = startNext(main, CompetitorActivity.class);
        ListView list = list(a, Competitor3Fragment.class);
        waitFor(() -> text(list, 1, R.id.num).equals("" + deals("1003", 1)));
        assertEquals("泉城华府", text(list, 0, R.id.name));
        assertEquals("" + deals("1001", 1), text(list, 0, R.id.num));
        // The price must read as a yen sign followed only by digits.
        assertTrue(text(list, 0, R.id.price).matches("¥\\d+"));
        a.findViewById(R.id.six_month).performClick();
        waitFor(() -> text(list, 1, R.id.num).equals("" + deals("1003", 6)));
        a.findViewById(R.id.twl_month).performClick();
        // The custom range runs from the same day one year back to today, which deals counts as 12
        // months.
        pickDate(a, R.id.start_time_btn, -1);
        pickDate(a, R.id.end_time_btn, 0);
        a.findViewById(R.id.search_btn).performClick();
        waitFor(() -> text(list, 1, R.id.num).equals("" + deals("1003", 12)));
        // Clicking row 1 starts the detail for 1003 with from set to jinpin. The time1 extra must
        // equal the start button's label.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MarketingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("1003", "千佛山庄", "jinpin", "4"), Arrays.asList(detail.getStringExtra("house_id"),
                detail.getStringExtra("house_name"), detail.getStringExtra("from"), detail.getStringExtra("to_date")));
        assertEquals(((TextView) a.findViewById(R.id.start_time_btn)).getText().toString(), detail.getStringExtra("time1"));
    }

    @Test
    public void anAddedHouseReachesBothPagesAndTheHomeCount() {
        follow("1001");
        start(MainActivity.class);
        CompetitorActivity a = open();
        // Options item 2 opens the add screen, whose house list shows 19 entries before any
        // search.
        a.onOptionsItemSelected(new RoboMenuItem(2));
        AddloupanActivity add = startNext(a, AddloupanActivity.class);
        ListView houses = add.findViewById(R.id.list_view);
        waitFor(() -> houses.getAdapter().getCount() == 19);
        ((EditText) add.findViewById(R.id.search_key)).setText("领秀");
        find(add.getWindow().getDecorView(), "搜索").performClick();
        // Searching the key narrows the list to 2 matches.
        waitFor(() -> houses.getAdapter().getCount() == 2);
        // Picking the first match follows 1018 and closes the add screen, and the new house is
        // appended after 1001.
        houses.performItemClick(houses.getChildAt(0), 0, 0);
        waitFor(add::isFinishing);
        assertEquals(Arrays.asList("1001", "1018"), account.followed);
        // Both pages refresh with the new house as row 1, and the application's collection array
        // and count follow.
        waitFor(() -> text(list(a, Competitor3Fragment.class), 1, R.id.name).equals("领秀城")
                && text(list(a, Competitor4Fragment.class), 1, R.id.name).equals("领秀城")
                && HuawuApplication.collectArray.length() == 2);
        assertEquals(2, HuawuApplication.currentCollectionNum);
    }

    @Test
    public void removingAHouseDropsItFromBothPages() {
        follow("1001", "1018");
        start(MainActivity.class);
        CompetitorActivity a = open();
        ListView list = list(a, Competitor3Fragment.class);
        View row = list.getChildAt(1);
        // The swipe starts 20 px inside the row's right edge at its vertical middle and drags
        // left. It sends a down, then moves of 60 and 400 px, then an up at 400, with event times
        // 50 ms apart.
        int x = row.getWidth() - 20, y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, step[0], x - step[1], y, 0));
        }
        // The swipe must have slid the row's second child left, showing the remove action.
        assertTrue(((ViewGroup) row).getChildAt(1).getTranslationX() < 0);
        row.findViewById(R.id.action_remove).performClick();
        // After removal the followed page holds one house plus its add row, so 2 entries, and the
        // compare page holds one.
        waitFor(() -> list.getAdapter().getCount() == 2 && list(a, Competitor4Fragment.class).getAdapter().getCount() == 1
                && HuawuApplication.collectArray.length() == 1);
        assertEquals(Arrays.asList("1001"), account.followed);
        assertEquals("泉城华府", text(list(a, Competitor4Fragment.class), 0, R.id.name));
        assertEquals(1, HuawuApplication.currentCollectionNum);
    }

    @Test
    public void theFollowedListsLastRowOpensTheAddScreen() {
        // With nothing followed, the followed page holds only its add row, and clicking that row
        // opens the add screen.
        follow();
        CompetitorActivity a = start(CompetitorActivity.class);
        ListView list = list(a, Competitor3Fragment.class);
        waitFor(() -> text(list, 0, R.id.name).equals("添加竞品"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        startNext(a, AddloupanActivity.class);
    }

    @Test
    public void aFreeAccountsSeventhAddIsRefused() {
        // With six houses followed, the add item shows a dialog and starts nothing.
        follow("1001", "1002", "1003", "1004", "1005", "1006");
        CompetitorActivity a = open();
        a.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals("您已关注了6个楼盘,暂时无法添加新楼盘喽", dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aCustomPeriodWithoutDatesIsRefused() {
        follow("1001");
        CompetitorActivity a = open();
        // twl_month switches to the custom range. Searching with no start date picked is refused
        // by a dialog.
        a.findViewById(R.id.twl_month).performClick();
        a.findViewById(R.id.search_btn).performClick();
        assertEquals("请选择正确的开始时间", dialogMessage());
    }

    @Test
    public void theHouseListSavesItsOrderAndDeletes() {
        follow("1001", "1002", "1003");
        CompetitorActivity a = open();
        // Item 1 opens the side menu, and its house list entry opens the ordering screen. Rows
        // appear in followed order with the add row last.
        a.onOptionsItemSelected(new RoboMenuItem(1));
        a.findViewById(R.id.menu_house_list).performClick();
        HouseListActivity h = startNext(a, HouseListActivity.class);
        DragSortListView list = h.findViewById(R.id.list);
        waitFor(() -> names(list).equals(Arrays.asList("泉城华府", "燕山名苑", "千佛山庄", "添加竞品")));
        // moveItem(0, 2) moves the first house, 泉城华府, to third place.
        list.moveItem(0, 2);
        waitFor(() -> names(list).equals(Arrays.asList("燕山名苑", "千佛山庄", "泉城华府", "添加竞品")));
        // The row's click_remove and then delete remove 千佛山庄, which is now at index 1.
        list.getChildAt(1).findViewById(R.id.click_remove).performClick();
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("燕山名苑", "泉城华府", "添加竞品")));
        find(h.getWindow().getDecorView(), "保存").performClick();
        waitFor(h::isFinishing);
        // Saving writes the new order without the deleted house and closes the screen. A fresh
        // ordering screen then reads the same order back.
        assertEquals(Arrays.asList("1002", "1001"), account.followed);
        waitFor(() -> text(list(a, Competitor3Fragment.class), 0, R.id.name).equals("燕山名苑"));
        DragSortListView again = start(HouseListActivity.class).findViewById(R.id.list);
        waitFor(() -> names(again).equals(Arrays.asList("燕山名苑", "泉城华府", "添加竞品")));
    }

    /** Here the list never comes, as the account is now bound to another phone. */
    @Test
    public void theHouseListSavesNothingWithoutItsList() {
        follow("1001");
        account.device = "another";
        HouseListActivity h = start(HouseListActivity.class);
        find(h.getWindow().getDecorView(), "保存").performClick();
        // Save does nothing here: the screen stays open and the server's list is unchanged.
        assertTrue(!h.isFinishing());
        assertEquals(Arrays.asList("1001"), account.followed);
    }

    @Test
    public void twoHousesCompareByAreaFloorAndPrice() throws Exception {
        follow("1001", "1018");
        // Houses 1001 and 1018 fill the compare page's first two rows, which compare checks.
        CompareResultActivity r = compare(comparePage(open()));
        List<LineChart> charts = new ArrayList<>();
        // There is one line chart per compare page, and firstBands gives the first x label of each
        // by index.
        for (Class<?> page : Arrays.asList(Compare1Fragment.class, Compare2Fragment.class, Compare3Fragment.class)) {
            charts.add((LineChart) page(r, page).findViewById(R.id.line_chart));
        }
        waitFor(() -> charts.stream().allMatch(c -> c.getData() != null));
        String[] firstBands = {"0-90", "1-6层", "0-10000"};
        for (int i = 0; i < 3; i++) {
            LineData data = charts.get(i).getData();
            assertEquals(firstBands[i], data.getXVals().get(0));
            assertEquals(Arrays.asList("泉城华府", "领秀城"), Arrays.asList(data.getDataSetByIndex(0).getLabel(), data.getDataSetByIndex(1).getLabel()));
            assertTrue(data.getDataSetByIndex(0).isDrawFilledEnabled() && data.getDataSetByIndex(1).isDrawFilledEnabled());
        }
        LineChart chart = charts.get(0);
        // A touch near the left edge at mid height highlights the first band. The marker then
        // shows that band's label with the area unit and one of the two house names.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, chart.getHeight() / 2f, 0));
        // The marker view is read by reflection from BarLineChartBase's markerView field.
        Field marker = BarLineChartBase.class.getDeclaredField("markerView");
        marker.setAccessible(true);
        View m = (View) marker.get(chart);
        assertTrue(find(m, "0-90㎡") != null && (find(m, "泉城华府") != null || find(m, "领秀城") != null));
        // A page whose view is made anew fills its new chart too.
        FragmentManager fm = r.getSupportFragmentManager();
        Fragment price = fm.getFragments().stream().filter(f -> f instanceof Compare3Fragment).findFirst().get();
        // Detaching and attaching the price fragment destroys and rebuilds its view, so again is a
        // new chart object that must be filled again.
        fm.beginTransaction().detach(price).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(price).commit();
        fm.executePendingTransactions();
        LineChart again = price.getView().findViewById(R.id.line_chart);
        waitFor(() -> again.getData() != null);
    }

    @Test
    public void compareFailuresArrivingAfterTheScreenIsLeftShowNothing() {
        follow("1001", "1018");
        CompetitorActivity a = comparePage(open());
        CompareResultActivity r = compare(a);
        // Comparing again reloads the three open pages; their requests fail once the screen is gone.
        offline(List.of("competing_house_compare"), () -> {
            a.findViewById(R.id.compare_btn).performClick();
            leave(r);
        }, failures(3));
    }

    @Test
    public void comparingNeedsExactlyTwoHouses() {
        follow("1001", "1002", "1003");
        CompetitorActivity a = comparePage(open());
        ListView list = list(a, Competitor4Fragment.class);
        // A single check followed by compare is refused. Checking a second house and then a third
        // keeps the second, but refuses the third, which stays unselected.
        list.getChildAt(0).findViewById(R.id.check_btn).performClick();
        a.findViewById(R.id.compare_btn).performClick();
        assertEquals("请选择两个楼盘进行比较", dialogMessage());
        list.getChildAt(1).findViewById(R.id.check_btn).performClick();
        list.getChildAt(2).findViewById(R.id.check_btn).performClick();
        assertEquals("只能选择两个竞品进行比较", dialogMessage());
        assertTrue(!list.getChildAt(2).findViewById(R.id.check_btn).isSelected());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aHousesFullDealListLoadsPageByPage() {
        signIn();
        // The deal list screen is started directly with the same extras the detail flow passes.
        Intent intent = new Intent(HuawuApplication.getInstance(), WillSaleActivity.class)
                .putExtra("house_id", "1003").putExtra("house_name", "千佛山庄").putExtra("from", "jinpin");
        WillSaleActivity w = start(WillSaleActivity.class, intent);
        ViewGroup lj = w.findViewById(R.id.list_view);
        // list_view is a container whose first child is the ListView. The load-more control is
        // looked up in the container.
        ListView rows = (ListView) lj.getChildAt(0);
        // The adapter count reaches 12 after the first load and 22 after one load-more click.
        waitFor(() -> rows.getAdapter().getCount() == 12);
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.content_1)).getText().toString().startsWith("千佛山庄"));
        // Scrolling far down brings the load-more control into view.
        rows.scrollListBy(5000);
        waitFor(() -> find(lj, "加载更多") != null);
        find(lj, "加载更多").performClick();
        waitFor(() -> rows.getAdapter().getCount() == 22);
    }

    @Test
    public void theBannerCountsUnreadNotes() {
        signIn();
        CompetitorActivity a = start(CompetitorActivity.class);
        TextView banner = a.findViewById(R.id.notify_text);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The banner's count equals the number of notes the server holds.
        assertEquals(server.list("notes").size() + "条动态通知", banner.getText().toString());
    }

    /**
     * Signs in and appends the given ids, in order, to the server's followed list. With no ids the
     * account follows nothing.
     */
    private void follow(String... houses) {
        account = signIn();
        account.followed.addAll(Arrays.asList(houses));
    }

    /** The competitor screen once both pages list the followed houses. */
    private CompetitorActivity open() {
        CompetitorActivity a = start(CompetitorActivity.class);
        for (Class<?> page : Arrays.asList(Competitor3Fragment.class, Competitor4Fragment.class)) {
            // Competitor3Fragment's list ends with the add row, so it expects one entry more than
            // the houses followed. The childCount check waits until rows are laid out, not only
            // counted.
            int addRow = page == Competitor3Fragment.class ? 1 : 0;
            waitFor(() -> list(a, page).getAdapter().getCount() == account.followed.size() + addRow && list(a, page).getChildCount() > 0);
        }
        return a;
    }

    /** The compare page, once the three reloads its menu item asks for have arrived. */
    private static CompetitorActivity comparePage(CompetitorActivity a) {
        // A one-element array lets the anonymous observer update a counter that the enclosing
        // method reads.
        int[] reloads = {0};
        list(a, Competitor4Fragment.class).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        // Options item 3 opens the compare page and causes three data-set changes. Acting before
        // the third could hit a list that is still being refilled.
        a.onOptionsItemSelected(new RoboMenuItem(3));
        waitFor(() -> reloads[0] == 3);
        return a;
    }

    /** Checks the compare page's first two houses and opens their comparison. */
    private static CompareResultActivity compare(CompetitorActivity a) {
        ListView list = list(a, Competitor4Fragment.class);
        list.getChildAt(0).findViewById(R.id.check_btn).performClick();
        list.getChildAt(1).findViewById(R.id.check_btn).performClick();
        a.findViewById(R.id.compare_btn).performClick();
        return startNext(a, CompareResultActivity.class);
    }

    private static View page(FragmentActivity a, Class<?> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts. A detached page is skipped, and if none is
            // found the test fails with the page's name.
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static ListView list(FragmentActivity a, Class<?> page) {
        return (ListView) page(a, page).findViewById(R.id.collect_listView);
    }

    private static String text(ListView list, int row, int id) {
        View v = list.getChildAt(row);
        // A missing row reads as an empty string, so a wait on text keeps waiting instead of
        // throwing.
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.house_name);
            // House rows carry house_name; the add row has only name, so the fallback reads that.
            names.add(((TextView) (name != null ? name : list.getChildAt(i).findViewById(R.id.name))).getText().toString());
        }
        return names;
    }

    /** Picks today, moved by whole years, in the date popup the button opens. */
    private static void pickDate(Activity a, int button, int years) {
        a.findViewById(button).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        // The year picker is found by position: the first child of the popup content's second
        // child. A layout change there breaks this lookup.
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1)).getChildAt(0);
        // years -1 gives the same day last year, and 0 keeps today.
        year.setValue(year.getValue() + years);
        find(popup.getContentView(), "确定").performClick();
    }

    /** A house's deals in market.json over this month and the months - 1 before it. */
    private static int deals(String house, int months) {
        int n = 0;
        for (JsonElement e : server.list("deals")) {
            // A deal counts when h matches and m is below months, so months 1 keeps only deals
            // with m equal to 0.
            n += e.getAsJsonObject().get("h").getAsString().equals(house) && e.getAsJsonObject().get("m").getAsInt() < months ? 1 : 0;
        }
        return n;
    }
}
