/*
 * Robolectric tests of the ranking screen, which is opened from the home tile and holds a ranked
 * list page (RankFragment) and a detail page (RankDetailFragment) in a pager. Helpers build row
 * views straight from the adapter and read cells by 1-based column through CELLS. reload runs an
 * action and waits until the list gets a different adapter object, which is how the tests know a
 * reply has been applied. deals counts the stub server's deals in a period with
 * StubServer.inPeriod, so the sum of column 3 can be compared with the server data. Adding to
 * competitors goes through the add button in column 7 and a confirm dialog, and is checked on the
 * account's followed list.
 */
package com.hw.juece.ranking;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.hw.juece.AppTest;
import com.hw.juece.R;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.activitys.PayActivity;
import com.hw.juece.activitys.RankActivity;
import com.hw.juece.activitys.fragment.RankDetailFragment;
import com.hw.juece.activitys.fragment.RankFragment;
import com.hw.juece.event.RankDetailEvent;
import com.hw.juece.event.RefreshEvent;
import com.hw.juece.widget.MyViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends AppTest {
    /**
     * Column n maps to CELLS[n - 1], so cell(row, 1) reads item_1; column 7 is the add button, not
     * a number.
     */
    static final int[] CELLS = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7};

    @Test
    public void eachKindIsRankedForTheChosenPeriod() {
        signIn();
        RankActivity a = open();
        ListView l = list(a, RankFragment.class);
        ViewGroup head = (ViewGroup) ((View) l.getParent()).findViewById(R.id.listHead);
        // For kinds 1 to 8: the header label each kind must show, and the column that must be
        // non-increasing down the list. For example, kind 2 shows 楼盘 and is sorted on column 6.
        String[] groups = {"楼盘", "楼盘", "楼盘", "区域", "板块", "环线", "总价段", "面积段(㎡)"};
        int[] ranked = {3, 6, 6, 3, 3, 3, 3, 3};
        for (int k = 1; k <= 8; k++) {
            String tag = "" + k;
            // Kind 1 is what the screen shows on opening, so only later kinds need a tag click and
            // a reload.
            if (k > 1) {
                reload(l, () -> a.findViewById(R.id.typeGroup).findViewWithTag(tag).performClick());
            }
            assertNotNull(find(head, groups[k - 1]));
            assertTrue(l.getAdapter().getCount() > 0);
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                assertEquals("" + (i + 1), cell(row(l, i), 1));
                // Each row's sort column must not exceed the one above; row 0 has nothing to
                // compare against.
                assertTrue(i == 0 || Double.parseDouble(cell(row(l, i), ranked[k - 1])) <= Double.parseDouble(cell(row(l, i - 1), ranked[k - 1])));
            }
        }
        // The units in column 3, summed over all rows, must equal the server's deals in the
        // to_date "1" period; the six-month button switches the period to "3".
        assertEquals(deals("1", null, null), units(l));
        reload(l, () -> a.findViewById(R.id.six_month).performClick());
        assertEquals(deals("3", null, null), units(l));
        RefreshEvent sent = EventBus.getDefault().getStickyEvent(RefreshEvent.class);
        LocalDate second = LocalDate.now().withDayOfMonth(2);
        // After the six-month pick, the sticky RefreshEvent carries the 2nd of last month as time1
        // and the 2nd of this month as time2.
        assertEquals(second.minusMonths(1) + " " + second, sent.getTime1() + " " + sent.getTime2());
        a.findViewById(R.id.twl_month).performClick();
        // The custom range runs from the 1st to the 20th of last month; it is set through the date
        // popups and then searched with to_date "4".
        LocalDate from = LocalDate.now().minusMonths(1).withDayOfMonth(1), to = from.withDayOfMonth(20);
        pick(a, R.id.start_time_btn, from);
        pick(a, R.id.end_time_btn, to);
        reload(l, () -> a.findViewById(R.id.search_btn).performClick());
        assertEquals(deals("4", from.toString(), to.toString()), units(l));
    }

    @Test
    public void aGroupRowOpensItsHousesAndUpOrBackReturnsToTheList() {
        signIn();
        RankActivity a = open();
        ListView l = list(a, RankFragment.class), d = list(a, RankDetailFragment.class);
        MyViewPager pager = a.findViewById(R.id.viewPager);
        // Kinds 4 and 6 list groups (区域 and 环线); row 1 of each opens the detail page at pager
        // index 1, titled with the group's column 2, and its units add up to the group's column 3.
        for (String kind : new String[]{"4", "6"}) {
            reload(l, () -> a.findViewById(R.id.typeGroup).findViewWithTag(kind).performClick());
            View group = row(l, 1);
            reload(d, () -> l.performItemClick(group, 1, 0));
            assertEquals(1, pager.getCurrentItem());
            assertEquals(cell(group, 2), a.getActionBar().getTitle().toString());
            assertEquals(Integer.parseInt(cell(group, 3)), units(d));
            // Kind 4 goes back through the home menu item and kind 6 through the custom action
            // bar's back button; both must return to page 0 with a title ending in 排行.
            if (kind.equals("4")) {
                a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            } else {
                a.getActionBar().getCustomView().findViewById(R.id.left_imbt).performClick();
            }
            assertEquals(0, pager.getCurrentItem());
            assertTrue(a.getActionBar().getTitle().toString().endsWith("排行"));
        }
    }

    @Test
    public void aDetailOfAnotherKindShowsThatKindAndAddsItsHouses() {
        StubServer.Account me = signIn();
        ListView d = list(open(), RankDetailFragment.class);
        // Posting a sticky RankDetailEvent drives the detail page without a group row; for kind 5,
        // every row's column 2 must be one of the server's plate names.
        reload(d, () -> EventBus.getDefault().postSticky(detail("5")));
        List<String> plates = new ArrayList<>();
        for (JsonElement e : server.list("plates")) {
            plates.add(StubServer.str(e.getAsJsonObject(), "name"));
        }
        assertTrue(d.getAdapter().getCount() > 0);
        for (int i = 0; i < d.getAdapter().getCount(); i++) {
            assertTrue(plates.contains(cell(row(d, i), 2)));
        }
        reload(d, () -> EventBus.getDefault().postSticky(detail("2")));
        String house = add(d, 0);
        // A successful add is confirmed by a dialog reading 已添加, and the house appears in the
        // account's followed list.
        waitFor(() -> "已添加".equals(dialogMessage()));
        assertTrue(me.followed.contains(house));
    }

    @Test
    public void aRankedHouseIsAddedToCompetitors() {
        StubServer.Account me = signIn();
        RankActivity a = open();
        ListView l = list(a, RankFragment.class);
        String first = add(l, 0);
        // After an add, the row's add button is disabled; the second add is made after the account
        // is marked paid.
        waitFor(() -> me.followed.contains(first) && !row(l, 0).findViewById(R.id.item_7).isEnabled());
        server.markPaid(me.mobile);
        String second = add(l, 1);
        waitFor(() -> me.followed.contains(second) && !row(l, 1).findViewById(R.id.item_7).isEnabled());
    }

    @Test
    public void anAddFailingAfterTheScreenIsLeftShowsNothing() {
        signIn();
        RankActivity a = open();
        offline(List.of("competing_house_list_add"), () -> {
            add(list(a, RankFragment.class), 0);
            // The add goes out when the account check's reply is handled; the screen is left right after.
            long end = System.currentTimeMillis() + 10000;
            // Runs main-looper tasks one at a time until the app logs the message under tag
            // "juece" or ten seconds pass; the screen is left in either case.
            while (ShadowLog.getLogsForTag("juece").stream().noneMatch(l -> l.msg.contains("您还没有购买专业版")) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            leave(a);
        }, failures(1));
    }

    @Test
    public void aFreeAccountsSeventhAddIsRefused() {
        StubServer.Account me = signIn();
        // Six houses already followed, so the next add is the seventh; the loop below stops at the
        // first row whose add button is still enabled.
        me.followed.addAll(Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006"));
        RankActivity a = open();
        ListView l = list(a, RankFragment.class);
        int i = 0;
        while (!row(l, i).findViewById(R.id.item_7).isEnabled()) {
            i++;
        }
        add(l, i);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is still the confirmation clicked in add; waiting for a different one
        // catches the refusal that follows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("亲,您关注的竞品明显比6个多啊,赶紧升级到专业版吧,竞品添加无上限呢", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The refused add left the followed list at six, and confirming the refusal opens
        // PayActivity.
        assertEquals(6, me.followed.size());
    }

    @Test
    public void aHouseAlreadyFollowedShowsAsFollowed() {
        signIn().followed.add("1001");
        ListView l = list(open(), RankFragment.class);
        int followed = 0;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View add = row(l, i).findViewById(R.id.item_7);
            // The button's tag holds the row's JSON; the button is enabled exactly when the house
            // is not followed, and only house 1001 may show as followed.
            boolean is = ((JSONObject) add.getTag(R.id.rank_list_item_object_id)).optString("house_id").equals("1001");
            assertEquals(!is, add.isEnabled());
            followed += is ? 1 : 0;
        }
        assertEquals(1, followed);
    }

    @Test
    public void aCustomPeriodWithADateMissingIsRefused() {
        signIn();
        RankActivity a = open();
        ListView l = list(a, RankFragment.class);
        // The adapter object is kept so the end of the test can show that neither refused search
        // replaced the list.
        Object shown = l.getAdapter();
        a.findViewById(R.id.twl_month).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.time_picker).getVisibility());
        a.findViewById(R.id.search_btn).performClick();
        assertEquals("请选择正确的开始时间", dialogMessage());
        pick(a, R.id.start_time_btn, LocalDate.now().withDayOfMonth(1));
        a.findViewById(R.id.search_btn).performClick();
        assertEquals("请选择正确的截止时间", dialogMessage());
        // A wait met at once, giving queued work a turn before the adapter identity is compared.
        waitFor(() -> true);
        assertTrue(shown == l.getAdapter());
    }

    /** The ranking screen as the home tile opens it, once its first list has loaded. */
    static RankActivity open() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_ranking).performClick();
        // Waits until the tile click has started an activity, which startNext then brings up as a
        // RankActivity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        RankActivity a = startNext(main, RankActivity.class);
        // A non-null adapter on the ranked page means the first list reply has been applied.
        waitFor(() -> list(a, RankFragment.class).getAdapter() != null);
        return a;
    }

    static ListView list(RankActivity a, Class<?> page) {
        // Returns null when no fragment of the class is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Does the action, then waits until the list has a new adapter. */
    static void reload(ListView l, Runnable action) {
        // The comparison is by identity, so a reply that installs a new adapter ends the wait even
        // if its rows equal the old ones.
        Object old = l.getAdapter();
        action.run();
        waitFor(() -> l.getAdapter() != old);
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    static String cell(View row, int n) {
        return ((TextView) row.findViewById(CELLS[n - 1])).getText().toString();
    }

    static int units(ListView l) {
        int n = 0;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Column 3 of every row is parsed as an int and added up.
            n += Integer.parseInt(cell(row(l, i), 3));
        }
        return n;
    }

    static int deals(String toDate, String time1, String time2) {
        Map<String, String> p = new HashMap<>();
        p.put("to_date", toDate);
        p.put("time1", time1);
        p.put("time2", time2);
        int n = 0;
        for (JsonElement e : server.list("deals")) {
            // Preset periods leave time1 and time2 null, and inPeriod then goes by to_date alone;
            // each server deal whose date falls in the period counts once.
            n += StubServer.inPeriod(p, StubServer.date(e.getAsJsonObject())) ? 1 : 0;
        }
        return n;
    }

    /** A detail of the given kind over the last six months, with no group filter. */
    static RankDetailEvent detail(String kind) {
        RankDetailEvent e = new RankDetailEvent();
        e.setTitle("详情");
        e.setRankType(kind);
        // "3" is the same six-month to_date the six_month button leads to.
        e.setToDate("3");
        return e;
    }

    /** Clicks a row's add button and confirms; returns the row's house id. */
    static String add(ListView l, int i) {
        View button = row(l, i).findViewById(R.id.item_7);
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The tag is read after the confirm; optString returns an empty string if the row's JSON
        // has no house_id.
        return ((JSONObject) button.getTag(R.id.rank_list_item_object_id)).optString("house_id");
    }

    /** Opens the date popup from the button and picks the day. */
    static void pick(RankActivity a, int button, LocalDate day) {
        a.findViewById(button).performClick();
        // The popup's child 1 holds the year, month and day pickers in that order, and child 1 of
        // its child 0 is the button that confirms the pick.
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup pickers = (ViewGroup) root.getChildAt(1);
        int[] values = {day.getYear(), day.getMonthValue(), day.getDayOfMonth()};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) pickers.getChildAt(i)).setValue(values[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // The button then shows the day in LocalDate's yyyy-MM-dd form.
        assertEquals(day.toString(), ((TextView) a.findViewById(button)).getText().toString());
    }
}
