/*
 * Robolectric tests of the report screen, whose pager holds four pages (ReportFragment to
 * ReportFragment4); each page has a total and a list, and list rows open drill-down activities.
 * open sets the sales office on both the server account and the locally stored Customer before
 * tapping the home tile, so the app and the server agree on which office is reported. Helpers
 * remove header and footer wrappers before counting rows, flatten a row's texts into one
 * space-separated string, and add the header count back when clicking. offline cuts the named
 * endpoints during an action so the tests can check how the screens handle failures.
 */
package com.hw.juece.report;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hw.juece.AppTest;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.activitys.ReportActivity;
import com.hw.juece.activitys.ReportDetailActivity;
import com.hw.juece.activitys.ReyuanDetail2Activity;
import com.hw.juece.activitys.ReyuanDetailActivity;
import com.hw.juece.activitys.ZongshuDetailActivity;
import com.hw.juece.activitys.fragment.ReportFragment;
import com.hw.juece.activitys.fragment.ReportFragment2;
import com.hw.juece.activitys.fragment.ReportFragment3;
import com.hw.juece.activitys.fragment.ReportFragment4;
import com.hw.juece.gson.Customer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.YearMonth;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTest {
    /** Signs in with this sales office (null: none set), taps the home tile 报表 and waits for page 0. */
    private static ReportActivity open(String office) {
        // The office goes on the server account and on the local Customer alike; with null,
        // neither has an office and the report comes back empty.
        signIn().houseName = office;
        Customer user = HuawuApplication.getInstance().getLocalUser();
        user.setHouseName(office);
        HuawuApplication.getInstance().setLocalCustomer(user);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_report).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ReportActivity report = startNext(main, ReportActivity.class);
        // A non-empty total on page 0 means its first reply has been applied.
        waitFor(() -> total(report, ReportFragment.class).length() > 0);
        return report;
    }

    private static View page(ReportActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, so a subclass does not count; if no such fragment is
            // attached, fails with the type in the message.
            if (f.getClass() == type) return f.getView();
        }
        throw new AssertionError(type);
    }

    private static String total(ReportActivity a, Class<?> type) {
        return ((TextView) page(a, type).findViewById(R.id.total_visitor_num)).getText().toString();
    }

    private static ListView list(View root) {
        View v = root.findViewById(R.id.list_view);
        // list_view is either the ListView itself or a container whose first child is the list.
        return v instanceof ListView ? (ListView) v : (ListView) ((ViewGroup) v).getChildAt(0);
    }

    private static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Unwrapping the header and footer adapter makes counts and positions cover data rows
        // only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts of row i, space-separated. */
    private static String row(ListView lv, int i) {
        return text(data(lv).getView(i, null, lv)).trim();
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        // Depth-first through the row: each TextView adds its text and a space, so a row reads
        // like "1 A+客户 2 "; other leaf views add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static void tap(ListView lv, int i) {
        // The ListView's positions include its header views while data() indexes skip them, so the
        // header count is added back for the click.
        lv.performItemClick(data(lv).getView(i, null, lv), i + lv.getHeaderViewsCount(), 0);
    }

    private static ListView rows(Activity a, int count) {
        // Takes the first list_view found under the activity's decor view, then waits for that
        // many data rows.
        ListView lv = list(a.getWindow().getDecorView());
        waitFor(() -> data(lv).getCount() == count);
        return lv;
    }

    private static void check(View group, String tag) {
        group.findViewById(R.id.type_group).findViewWithTag(tag).performClick();
    }

    /** The list's load-more footer. */
    private static TextView footer(ListView lv) {
        // Read from the outer adapter's last position, where the footer lives; data() would hide
        // it.
        return (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    @Test
    public void customerLevelsOpenALevelsCustomers() {
        ReportActivity report = open("泉城华府");
        ListView levels = list(page(report, ReportFragment.class));
        // Page 0 totals 15 customers over five levels.
        assertEquals("15", total(report, ReportFragment.class));
        assertEquals(5, data(levels).getCount());
        assertEquals("1 A+客户 2", row(levels, 0));
        assertEquals("5 C+客户 2", row(levels, 4));
        tap(levels, 0);
        ReportDetailActivity detail = startNext(report, ReportDetailActivity.class);
        assertTrue(shows(detail, "A+客户:2"));
        String first = row(rows(detail, 2), 0);
        // The time field and the day count before the task are matched loosely, since both depend
        // on the current date.
        assertTrue(first, first.matches("客户 陈先生 户型 三室 面积 120m² 单价 1.36万元/m² 总价 163.2万元 时间 \\S+ 当前 定金 下一步 签约 任务 \\d天后"));
    }

    @Test
    public void consultantPerformanceOpensTheirCountsPerLevel() {
        ReportActivity report = open("泉城华府");
        ((RadioGroup) report.findViewById(R.id.typeGroup)).getChildAt(1).performClick();
        ListView users = list(page(report, ReportFragment2.class));
        waitFor(() -> data(users).getCount() == 3);
        assertEquals("1 王磊 6", row(users, 0));
        assertEquals("3 赵强 4", row(users, 2));
        tap(users, 0);
        ReyuanDetailActivity detail = startNext(report, ReyuanDetailActivity.class);
        assertEquals("6", ((TextView) detail.findViewById(R.id.visitor_num)).getText().toString());
        assertTrue(shows(detail, "王磊"));
        ListView levels = rows(detail, 4);
        assertEquals("2 A客户 3", row(levels, 1));
        tap(levels, 1);
        ReyuanDetail2Activity customers = startNext(detail, ReyuanDetail2Activity.class);
        assertTrue(shows(customers, "王磊 A客户"));
        rows(customers, 3);
        report.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(0, ((ViewPager) report.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((RadioButton) ((RadioGroup) report.findViewById(R.id.typeGroup)).getChildAt(0)).isChecked());
        // The home item returns the pager to page 0, checks the first radio button and resets the
        // title, which has three leading spaces.
        assertEquals("   报表", report.getActionBar().getTitle());
    }

    @Test
    public void receptionsByLevelOpenAConsultantsCustomers() {
        ReportActivity report = open("泉城华府");
        View page = page(report, ReportFragment3.class);
        waitFor(() -> total(report, ReportFragment3.class).equals("15"));
        // Tag "5" filters page 3 to one level, taking its total from 15 to 6.
        check(page, "5");
        waitFor(() -> total(report, ReportFragment3.class).equals("6"));
        ListView users = list(page);
        assertTrue(shows(report, "A待来访:"));
        assertEquals("1 王磊 3", row(users, 0));
        assertEquals("3 赵强 1", row(users, 2));
        tap(users, 0);
        ReyuanDetail2Activity customers = startNext(report, ReyuanDetail2Activity.class);
        assertTrue(shows(customers, "王磊 A待来访:3"));
        ListView lv = rows(customers, 3);
        assertTrue(row(lv, 0).startsWith("客户 "));
        TextView more = footer(lv);
        // With the next-page endpoint offline, clicking the footer fails and the footer must read
        // 加载更多 again.
        offline(List.of("report_group_byuser_info_next"), more::performClick, () -> more.getText().toString().equals("加载更多"));
    }

    @Test
    public void depositsByBuildingOpenAGroupsCustomers() {
        ReportActivity report = open("泉城华府");
        View page = page(report, ReportFragment4.class);
        ListView groups = list(page);
        waitFor(() -> data(groups).getCount() == 3);
        assertEquals("1 12层 3", row(groups, 0));
        check(page, "3");
        tap(groups, 0); // before the building reply: the floor row cannot bind as a building, and opens nothing
        assertNull(shadowOf(report).getNextStartedActivity());
        // Once the building reply is in, row 0 shows the building instead of the floor.
        waitFor(() -> row(groups, 0).equals("1 3栋 3"));
        assertTrue(shows(report, "定金客户楼栋分布"));
        tap(groups, 0);
        ZongshuDetailActivity detail = startNext(report, ZongshuDetailActivity.class);
        ListView customers = rows(detail, 3);
        // The three rows are joined so the check does not depend on their order.
        String all = row(customers, 0) + row(customers, 1) + row(customers, 2);
        assertTrue(all, all.contains("陈先生") && all.contains("林女士") && all.contains("李女士"));
    }

    @Test
    public void periodSwitchRefreshesEveryPage() {
        ReportActivity report = open("泉城华府");
        // Pages 0 and 1 apply replies as they arrive, so the first loads must be in before the switch.
        waitFor(() -> total(report, ReportFragment2.class).equals("15") && total(report, ReportFragment3.class).equals("15")
                && data(list(page(report, ReportFragment4.class))).getCount() == 3);
        report.findViewById(R.id.six_month).performClick();
        // The six-month period gives 22 on pages 0 to 2 and four groups on page 3.
        waitFor(() -> total(report, ReportFragment.class).equals("22") && total(report, ReportFragment2.class).equals("22")
                && total(report, ReportFragment3.class).equals("22") && data(list(page(report, ReportFragment4.class))).getCount() == 4);
        report.findViewById(R.id.twl_month).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.time_picker).getVisibility());
        YearMonth last = YearMonth.now().minusMonths(1);
        ((TextView) report.findViewById(R.id.start_time_btn)).setText(last.atDay(1).toString());
        ((TextView) report.findViewById(R.id.end_time_btn)).setText(last.atEndOfMonth().toString());
        report.findViewById(R.id.search_btn).performClick();
        waitFor(() -> total(report, ReportFragment.class).equals("3") && total(report, ReportFragment3.class).equals("3"));
        // A search that is accepted hides the picker as INVISIBLE.
        assertEquals(View.INVISIBLE, report.findViewById(R.id.time_picker).getVisibility());
    }

    @Test
    public void failuresArrivingAfterTheScreenIsLeftShowNothing() {
        ReportActivity report = open("泉城华府");
        waitFor(() -> total(report, ReportFragment2.class).equals("15") && total(report, ReportFragment3.class).equals("15")
                && data(list(page(report, ReportFragment4.class))).getCount() == 3);
        // A period pick reloads all four pages; their requests fail once the screen is gone.
        offline(List.of("report_group_bycustomer_level", "report_user_performance", "report_group_byuser_info", "report_group_byhouse_type"), () -> {
            report.findViewById(R.id.six_month).performClick();
            leave(report);
        }, failures(4));
    }

    @Test
    public void withoutASalesOfficeTheReportIsEmpty() {
        ReportActivity report = open(null);
        // page 0 can be checked at once because open already waited for its total; page 3 answers
        // later.
        assertEquals("0", total(report, ReportFragment.class));
        waitFor(() -> total(report, ReportFragment3.class).equals("0"));
        assertEquals(0, data(list(page(report, ReportFragment.class))).getCount());
        assertEquals(0, data(list(page(report, ReportFragment4.class))).getCount());
    }

    @Test
    public void aLaterPageOfADrillDownAppendsRows() {
        ReportActivity report = open("泉城华府");
        tap(list(page(report, ReportFragment.class)), 1);
        ReportDetailActivity detail = startNext(report, ReportDetailActivity.class);
        // Level row 1 has five customers on its first page.
        ListView lv = rows(detail, 5);
        TextView more = footer(lv);
        assertEquals("加载更多", more.getText().toString());
        // A load that fails on the network ends its spinner, and the next load asks for the same page.
        offline(List.of("report_group_bycustomer_level_next"), more::performClick, () -> more.getText().toString().equals("加载更多"));
        more.performClick();
        // After the failed load, the next click asks for the same page and brings the list to six
        // rows.
        rows(detail, 6);
    }

    @Test
    public void customPeriodWithoutAnEndDateIsRefused() {
        ReportActivity report = open("泉城华府");
        report.findViewById(R.id.twl_month).performClick();
        ((TextView) report.findViewById(R.id.start_time_btn)).setText(ReportActivity.getTime(new Date()));
        report.findViewById(R.id.search_btn).performClick();
        assertEquals("请选择正确的截止时间", dialogMessage());
        assertEquals(View.VISIBLE, report.findViewById(R.id.time_picker).getVisibility());
        // The total is still 15, so the refused search reloaded nothing.
        assertEquals("15", total(report, ReportFragment.class));
    }
}
