/*
 * Robolectric tests that drive the personal-area screens (profile editing, notifications,
 * collections, buying a plan and push handling) against a StubServer whose accounts the tests read
 * back after each action. The helper post sends the same form requests another screen or module
 * would, so a test can seed data or check server state without going through the UI. fromMenu
 * starts MainActivity, calls the menu method for the wanted screen and takes the activity that
 * call started. rows and text read list rows by building fresh row views from the adapter. The
 * @After hook resets the static PaymentActivity.answerPaid flag, so every test starts with billing
 * answering unpaid.
 */
package com.hw.juece.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hw.juece.AppTest;
import com.hw.juece.Constants;
import com.hw.juece.HuawuApplication;
import com.hw.juece.R;
import com.hw.juece.activitys.AnChangListActivity;
import com.hw.juece.activitys.DesignActivity;
import com.hw.juece.activitys.MainActivity;
import com.hw.juece.activitys.MarketingActivity;
import com.hw.juece.activitys.MyCollectionActivity;
import com.hw.juece.activitys.MyInfoActivity;
import com.hw.juece.activitys.NadiInfoActivity;
import com.hw.juece.activitys.NotificationActivity;
import com.hw.juece.activitys.PayActivity;
import com.hw.juece.event.SelectAreaFinishedEvent;
import com.hw.juece.gson.Customer;
import com.hw.juece.utils.UtileTools;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends AppTest {
    /**
     * Runs after each test because answerPaid is static and shared by every test in the run;
     * without the reset, the paid answer set in one test would reach the next payment test.
     */
    @After
    public void unpaid() {
        PaymentActivity.answerPaid = false;
    }

    /** The reply of an endpoint to a form POST, as another screen or module sends it. */
    private static JSONObject post(String endpoint, String... pairs) throws Exception {
        // pairs alternate name and value, so post("note_show", "user_id", "7", "is_show", "0")
        // builds user_id=7&is_show=0; an odd count throws on pairs[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Only values are URL-encoded, as UTF-8; names go out as given, and the first pair
            // gets no leading "&".
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // The endpoint gets a trailing slash, so "note_show" is posted to BASE_URL + "note_show/".
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + endpoint + "/").openConnection();
        // Asking for output makes HttpURLConnection send the form as the body of a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes Scanner return the whole reply as one token; the reply must be
        // a single JSON object or the JSONObject constructor throws.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private static boolean says(AlertDialog dialog, String message) {
        // A null dialog counts as no match, so waitFor can poll before any dialog exists;
        // String.valueOf turns a null message into "null" instead of throwing.
        return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /**
     * Only the three screens below have a menu call; for any other type, main is handed to
     * startNext with no menu call made.
     */
    private static <T extends Activity> T fromMenu(Class<T> type) {
        MainActivity main = start(MainActivity.class);
        if (type == MyInfoActivity.class) main.goMyInfo(null);
        if (type == MyCollectionActivity.class) main.goMyCollection(null);
        if (type == NotificationActivity.class) main.goNotification(null);
        return startNext(main, type);
    }

    private static ListAdapter rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
    }

    private static String text(ListAdapter rows, int position, int id) {
        // The row view is built fresh with no recycled view and no parent, so the list need not be
        // laid out; the TextView is looked up by id inside that row.
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void myInfoKeepsTheChosenSalesOfficeAndPosition() {
        // signIn returns the server-side account, whose fields the assertions at the end read to
        // see what the update request carried.
        StubServer.Account a = signIn();
        MyInfoActivity info = fromMenu(MyInfoActivity.class);
        ((EditText) info.findViewById(R.id.user_name)).setText("王经理");
        info.findViewById(R.id.user_company).performClick();
        AnChangListActivity pick = startNext(info, AnChangListActivity.class);
        // More than two rows means the unfiltered list has loaded, so the later count of two
        // belongs to the search reply, not to the first load.
        waitFor(() -> rows(pick).getCount() > 2);
        ((EditText) pick.findViewById(R.id.search_key)).setText("华府");
        pick.findViewById(R.id.search_button).performClick();
        waitFor(() -> rows(pick).getCount() == 2); // one house and the "加载更多" row
        assertEquals("泉城华府", text(rows(pick), 0, R.id.house_name));
        ListView list = pick.findViewById(R.id.list_view);
        // Clicking position 0 picks the first house; the picker then finishes and writes that
        // house's name into the profile's company field.
        list.performItemClick(rows(pick).getView(0, null, list), 0, 0);
        assertTrue(pick.isFinishing());
        assertEquals("泉城华府", ((EditText) info.findViewById(R.id.user_company)).getText().toString());
        ((Spinner) info.findViewById(R.id.user_position)).setSelection(2);
        // A wait that is met at once, placed so pending main-thread work has a turn after the
        // Spinner change and before the update is sent.
        waitFor(() -> true);
        info.findViewById(R.id.update_button).performClick();
        waitFor(() -> says(ShadowAlertDialog.getLatestAlertDialog(), "亲,您的信息修改已受理,我们会尽快核实哦!"));
        // "1001" is the id the server keeps for the picked house, and positionId 2 matches the
        // Spinner index chosen above.
        assertEquals("1001", a.houseId);
        assertEquals("泉城华府", a.houseName);
        assertEquals(2, a.positionId);
        assertEquals("王经理", a.name);
        // The app also keeps the customer as JSON in shared preferences under "customer"; parsing
        // it back checks that the local copy matches what the server received.
        Customer kept = UtileTools.gsonCreate().fromJson(UtileTools.getSharedPreference(info, "customer", ""), Customer.class);
        assertEquals("泉城华府", kept.getHouseName());
        assertEquals("1001", kept.getHouseId());
        assertEquals(2, kept.getPositionId());
    }

    @Test
    public void profileWithAnEmptyNameIsRefused() {
        StubServer.Account a = signIn();
        MyInfoActivity info = fromMenu(MyInfoActivity.class);
        ((EditText) info.findViewById(R.id.user_name)).setText("");
        info.findViewById(R.id.update_button).performClick();
        waitFor(() -> shows(info, "请输入用户名"));
        // The name stays the default signIn gave ("测试" plus the id) and houseId stays null,
        // showing the refused update never reached the server.
        assertEquals("测试" + a.id, a.name);
        assertNull(a.houseId);
    }

    @Test
    public void notificationsListTheNotesAndMarkThemRead() throws Exception {
        // Two accounts are signed in; only a's notes are expected to change, and other serves as
        // the control that keeps its four unread notes.
        StubServer.Account other = signIn(), a = signIn();
        // The banner's request: unread notes only.
        assertEquals(4, post("note_show", "user_id", "" + a.id, "is_show", "0").getJSONArray("data").length());
        NotificationActivity notes = fromMenu(NotificationActivity.class);
        waitFor(() -> rows(notes).getCount() == 4);
        assertEquals("泉城华府本月新推2号楼;\n主力户型89-120㎡;\n均价13200元/㎡", text(rows(notes), 0, R.id.content));
        // After the screen has shown all four notes, the same unread-only query returns none, so
        // loading the list marks a's notes read on the server.
        assertEquals(0, post("note_show", "user_id", "" + a.id, "is_show", "0").getJSONArray("data").length());
        assertEquals(4, post("note_show", "user_id", "" + other.id, "is_show", "0").getJSONArray("data").length());
    }

    private static void collect(String device, String type, String name, String district, String plate) throws Exception {
        // Collections are keyed by mobile_mark, the device, not by account; s_term is always "1"
        // here.
        post("collect_add", "mobile_mark", device, "type", type, "show_name", name, "s_term", "1", "district_id", district, "plate_id", plate);
    }

    /**
     * Seeds four collections, one under another device, so the list for this device must settle at
     * exactly three rows, with types 1, 2 and 4 in the order they were added.
     */
    private static MyCollectionActivity collections() throws Exception {
        signIn();
        collect(deviceId(), "1", "历下区泉城广场", "1", "101");
        // Belongs to another device and must not appear in this device's list.
        collect("another-device", "2", "市中区二七", "2", "205");
        collect(deviceId(), "2", "高新区汉峪", "6", "614");
        collect(deviceId(), "4", "历城区唐冶", "5", "512");
        MyCollectionActivity mine = fromMenu(MyCollectionActivity.class);
        waitFor(() -> rows(mine).getCount() == 3);
        return mine;
    }

    @Test
    public void collectionsOpenTheirScreensWithTheSavedArea() throws Exception {
        MyCollectionActivity mine = collections();
        ListView list = mine.findViewById(R.id.list_view);
        Class<?>[] screens = {NadiInfoActivity.class, DesignActivity.class, MarketingActivity.class};
        String[] types = {"拿地", "设计", "营销"};
        // Row types 1, 2 and 4 open NadiInfoActivity, DesignActivity and MarketingActivity in
        // turn; the first gets the area as string extras, the others as a SelectAreaFinishedEvent
        // under "selectArea".
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], text(rows(mine), i, R.id.type_name));
            list.performItemClick(rows(mine).getView(i, null, list), i, 0);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the screen its own click started.
            Intent next = shadowOf(mine).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                assertEquals("历下区泉城广场", next.getStringExtra("district_name"));
                assertEquals("1", next.getStringExtra("district_id"));
                assertEquals("101", next.getStringExtra("plate_id"));
            } else {
                SelectAreaFinishedEvent area = (SelectAreaFinishedEvent) next.getSerializableExtra("selectArea");
                assertEquals(i == 1 ? "614" : "512", area.getPlateId());
                assertEquals(i == 1 ? "6" : "5", area.getDistrictId());
            }
        }
    }

    /** Drags the list's row sideways by dx as a finger would (negative: opens its delete button). */
    private static View slide(ListView list, int index, int dx) {
        View row = list.getChildAt(index);
        // y is the row's vertical middle; x starts 20px in from the edge the drag moves away from.
        // For dx = -400 on a list of width W: down at W-20, move to W-80, move to W-420, up at
        // W-420.
        int y = row.getTop() + row.getHeight() / 2, x = dx < 0 ? list.getWidth() - 20 : 20;
        // A short 60px step in the drag's direction comes before the full move, so the list sees a
        // sideways motion before the jump.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x + Integer.signum(dx) * 60}, {MotionEvent.ACTION_MOVE, x + dx}, {MotionEvent.ACTION_UP, x + dx}}) {
            // Every event uses down time and event time 0 and no meta state.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
        }
        return row;
    }

    @Test
    public void aRowSlidOpenAndClosedAgainOpensItsScreen() throws Exception {
        MyCollectionActivity mine = collections();
        ListView list = mine.findViewById(R.id.list_view);
        // slide reads getChildAt, which only has views once the list has laid out its three rows.
        waitFor(() -> list.getChildCount() == 3);
        View row = slide(list, 1, -400);
        // A positive scrollX means the row has moved left and shows its delete button.
        waitFor(() -> row.getScrollX() > 0);
        slide(list, 1, 400);
        waitFor(() -> row.getScrollX() == 0);
        // After being slid open and shut, the middle row (type 2) must still open DesignActivity
        // when clicked.
        list.performItemClick(row, 1, 0);
        assertEquals(DesignActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingACollectionRemovesExactlyThatRow() throws Exception {
        MyCollectionActivity mine = collections();
        ListView list = mine.findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == 3);
        View row = slide(list, 1, -400);
        waitFor(() -> row.getScrollX() > 0);
        // Deletes the middle row (高新区汉峪); the first and last rows remain on screen, and the server
        // list for this device must agree.
        row.findViewById(R.id.delete).performClick();
        waitFor(() -> rows(mine).getCount() == 2);
        assertEquals("历下区泉城广场", text(rows(mine), 0, R.id.show_name));
        assertEquals("历城区唐冶", text(rows(mine), 1, R.id.show_name));
        JSONArray left = post("collect_list", "mobile_mark", deviceId()).getJSONArray("data");
        assertEquals(2, left.length());
        assertEquals("历城区唐冶", left.getJSONObject(1).getString("show_name"));
    }

    /** Picks the plan and channel, then runs the Ping++ stand-in reached through the alias; returns the charge. */
    private static JSONObject buy(PayActivity pay, int plan, String channel) throws Exception {
        pay.findViewById(plan).performClick();
        pay.findViewById(R.id.pay_button).performClick();
        // The chooser is open once the channel's label is shown.
        waitFor(() -> shows(pay, channel));
        ((View) find(pay.getWindow().getDecorView(), channel).getParent()).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The billing intent targets the app's WXPayEntryActivity alias, and the manifest resolves
        // that alias to PaymentActivity, which is then started directly with the same intent.
        assertEquals("com.hw.juece.wxapi.WXPayEntryActivity", intent.getComponent().getClassName());
        assertEquals(PaymentActivity.class.getName(), pay.getPackageManager().getActivityInfo(intent.getComponent(), 0).targetActivity);
        PaymentActivity billing = start(PaymentActivity.class, intent);
        // Feeds PaymentActivity's result code and data back into PayActivity as its activity
        // result.
        shadowOf(pay).receiveResult(intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        return new JSONObject(intent.getStringExtra(PaymentActivity.EXTRA_CHARGE));
    }

    @Test
    public void buyingTheProfessionalVersionShowsSuccessWhenBillingAnswersPaid() throws Exception {
        signIn();
        // With answerPaid true, the billing screen reports the payment as made.
        PaymentActivity.answerPaid = true;
        PayActivity pay = start(PayActivity.class);
        JSONObject charge = buy(pay, R.id.power_type_3, "支付宝");
        assertEquals("alipay", charge.getString("channel"));
        // Plan 3 charges 680000 in the charge's amount units.
        assertEquals(680000, charge.getInt("amount"));
        waitFor(() -> says(ShadowAlertDialog.getLatestAlertDialog(), "支付成功了"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(pay::isFinishing);
    }

    @Test
    public void unpaidAccountTappingBuyGetsNoSuccessAndStaysUnpaid() throws Exception {
        StubServer.Account a = signIn();
        PayActivity pay = start(PayActivity.class);
        // Plan 2 charges 360000; answerPaid is false here, so no success dialog appears and the
        // screen stays open.
        assertEquals(360000, buy(pay, R.id.power_type_2, "微信支付").getInt("amount"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(pay.isFinishing());
        assertFalse(a.paid);
        // registration_canuse with canuse_type "1" answers "0" for an account not marked paid;
        // after markPaid, the same request answers "1".
        assertEquals("0", post("registration_canuse", "registration_id", "" + a.id, "canuse_type", "1").getString("result"));
    }

    @Test
    public void accountMarkedPaidMayUseTheProfessionalVersion() throws Exception {
        StubServer.Account a = signIn();
        server.markPaid(a.mobile);
        assertEquals("1", post("registration_canuse", "registration_id", "" + a.id, "canuse_type", "1").getString("result"));
    }

    @Test
    public void pushRegistrationNotificationsAndOpening() {
        HuawuApplication app = HuawuApplication.getInstance();
        String id = deviceId();
        // The device id the tests use is the JPush registration id, and the app stores it as the
        // alias in the "jpush" preferences.
        assertEquals(JPushInterface.getRegistrationID(app), id);
        assertEquals(id, app.getSharedPreferences("jpush", 0).getString("alias", null));
        SharedPreferences prefs = app.getSharedPreferences("huawu", 0);
        // set_alias becomes true once the app has finished setting the alias; the broadcasts are
        // sent only after that.
        waitFor(() -> prefs.getBoolean("set_alias", false));
        // The count before the broadcast is kept, since earlier work may already have counted
        // messages; one received notification must add exactly one.
        int unread = prefs.getInt("unread_msg", 0);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName()));
        waitFor(() -> prefs.getInt("unread_msg", 0) == unread + 1);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName()));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
