package com.hw.juece;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.hw.juece.gson.Customer;
import com.hw.juece.utils.UtileTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import juece.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in server on a free port of this machine, which the app's
 * Constants point at, and waits that let the worker threads' callbacks run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer server;

    static {
        try {
            server = new StubServer(new File("stubs/server/market.json")).start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String url = "http://localhost:" + server.port() + "/";
        // Set in the static block, before any test starts the application that reads them.
        System.setProperty("juece.base_url", url + "juece/");
        System.setProperty("juece.supervisit_url", url + "supervisit/");
    }

    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Seeded from the clock so separate runs start from different numbers.
     */
    private static int mobiles = (int) (System.nanoTime() % 100000);

    /** A mobile number no account has yet. */
    protected static String newMobile() {
        // Eight zero-padded digits after 138: 42 gives "13800000042", eleven digits that pass
        // isMobileNum.
        return String.format("138%08d", ++mobiles);
    }

    /** Each test starts with a new event bus and no cached followed houses. */
    @Before
    public void resetStatics() throws Exception {
        // Clearing the private default instance drops registrations and sticky events left by the
        // previous test; it relies on that field name.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        HuawuApplication.collectArray = null;
        HuawuApplication.currentCollectionNum = 0;
    }

    /** This installation's device id, once the JPush stand-in's registration has arrived. */
    protected static String deviceId() {
        waitFor(() -> !UtileTools.getSharedPreference(HuawuApplication.getInstance(), "register_id", "").isEmpty());
        return UtileTools.getSharedPreference(HuawuApplication.getInstance(), "register_id", "");
    }

    /** A new account bound to this device, logged in as the app stores it. */
    protected static StubServer.Account signIn() {
        StubServer.Account a = new StubServer.Account();
        // Taking the id and storing the account under one lock keeps two sign-ins from sharing an
        // id.
        synchronized (server) {
            a.id = server.accounts.size() + 1;
            a.mobile = newMobile();
            a.password = "123456";
            a.name = "测试" + a.id;
            a.device = deviceId();
            server.accounts.put(String.valueOf(a.id), a);
        }
        // Fields not written here, such as house_id, are read as null, and position_id as 0.
        String json = "{\"id\":" + a.id + ",\"registration_id\":\"" + a.id + "\",\"mobile\":\"" + a.mobile
                + "\",\"user_name\":\"" + a.name + "\"}";
        HuawuApplication.getInstance().setLocalCustomer(UtileTools.gsonCreate().fromJson(json, Customer.class));
        return a;
    }

    /**
     * Runs the main looper, its clock going 100 ms a round (so queued Croutons take turns), until
     * the condition holds; fails after ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the looper's clock by 100 ms and runs what falls due, then destroys screens
            // that have finished.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            close(true);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // Gives worker threads real time to answer between rounds; the ten-second limit is
                // wall-clock time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether a TextView with exactly this text is in the activity's window (a Crouton, say). */
    protected static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a cell of the activity's grid as the user would. */
    protected static void pick(Activity a, int grid, int position) {
        GridView g = a.findViewById(grid);
        // A fresh cell from the adapter is passed, not the one on screen, so the listener gets a
        // view outside the grid.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, 0);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the screen through create, start and resume; the controller is kept so close
        // can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Runs the action with the endpoints down, so their requests fail on the network, until the condition holds. */
    protected static void offline(List<String> endpoints, Runnable action, BooleanSupplier until) {
        server.down.addAll(endpoints);
        try {
            action.run();
            waitFor(until);
        } finally {
            server.down.removeAll(endpoints);
        }
    }

    /** Whether at least this many requests have failed: each failure callback logs its HttpException. */
    protected static BooleanSupplier failures(int count) {
        // Counts every such line logged so far, so pass the running total expected.
        return () -> ShadowLog.getLogsForTag("juece").stream().filter(l -> l.msg.contains("HttpException")).count() >= count;
    }

    /** Leaves the screen at once, as its back button does, before any reply waiting on the main looper runs. */
    protected static void leave(Activity a) {
        a.finish();
        // Destroyed at once, so replies still queued on the main looper reach a destroyed screen.
        close(true);
    }

    /** Destroys the started screens that have finished, as the system does; after a test, all of them. */
    @After
    public void closeAll() {
        close(false);
    }

    private static void close(boolean finishedOnly) {
        // Backwards, so remove(i) shifts no entry still to be visited, and newer screens go first.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!finishedOnly || screens.get(i).get().isFinishing()) {
                screens.remove(i).pause().stop().destroy();
            }
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Runs queued work first, so a startActivity posted to the main looper has happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }
}
