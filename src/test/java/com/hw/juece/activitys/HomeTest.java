/*
 * Checks the home screen and the routes out of it. The started helper reads the next intent an
 * activity fired, through Robolectric's shadow, and returns its target class name, so each test
 * clicks a view and compares that name. A tile opens login when nobody is signed in, its own
 * module when the account's device matches, and a bind screen when the account is bound to another
 * device. The side menu on a module screen opens its items and logs out. Native graphics mode lets
 * the first test draw the home view tree into a real bitmap.
 */
package com.hw.juece.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.hw.juece.AppTest;
import com.hw.juece.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import juece.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its access check and the side menu (issue 4). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {
    /**
     * Tile ids and the activity each tile opens, paired by index. Both arrays must keep the same
     * length and order, or the loop in eachTileOpensItsModuleOnTheBoundDevice compares the wrong
     * pairs.
     */
    private static final int[] TILES = {R.id.tile_report, R.id.tile_nadi, R.id.tile_marketing, R.id.tile_competitor, R.id.tile_ranking, R.id.tile_design};
    private static final Class<?>[] MODULES = {ReportActivity.class, NadiReportActivity.class, AreaSelectActivity.class,
            CompetitorActivity.class, RankActivity.class, AreaSelectActivityForDesign.class};

    /** Waits for the activity to start another and returns the class name started. */
    private static String started(Activity activity) {
        // peek leaves the intent queued while waiting, and getNext then removes it, so a later
        // call sees only the following launch.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /** Starts the app on its home screen and writes a screenshot of it to target/home.png. */
    @Test
    public void startsOnTheHomeScreenWithSixTiles() throws Exception {
        MainActivity main = start(MainActivity.class);
        for (String name : new String[]{"报表", "拿地", "营销", "竞品", "排行", "设计"}) {
            // The label is passed as the assert message, so a failure names the missing tile.
            assertNotNull(name, find(main.getWindow().getDecorView(), name));
        }
        View root = main.getWindow().getDecorView();
        // The decor view is measured with EXACTLY specs and laid out at a fixed 480x800 before
        // drawing, so the screenshot does not depend on the test's default screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // folder exists there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aTileWithNobodyLoggedInOpensLogin() {
        MainActivity main = start(MainActivity.class);
        // With no signIn, the tile click goes straight to login.
        main.findViewById(R.id.tile_competitor).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void eachTileOpensItsModuleOnTheBoundDevice() {
        signIn();
        MainActivity main = start(MainActivity.class);
        for (int i = 0; i < TILES.length; i++) {
            // started consumes each intent, so every iteration checks only the launch caused by
            // its own tile.
            main.findViewById(TILES[i]).performClick();
            assertEquals(MODULES[i].getName(), started(main));
        }
    }

    @Test
    public void anotherDeviceIsAskedToBindThenGetsIn() {
        StubServer.Account account = signIn();
        // Changing the device on the server's record makes this phone differ from the bound one.
        account.device = "another-phone";
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tile_ranking).performClick();
        // The launch may come later than the click, so the test waits for it before startNext.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BindPhoneActivity bind = startNext(main, BindPhoneActivity.class);
        bind.findViewById(R.id.bind_button).performClick();
        waitFor(bind::isFinishing);
        // Binding writes this device's id into the account, so the second click on the same tile
        // opens the module directly.
        assertEquals(deviceId(), account.device);
        main.findViewById(R.id.tile_ranking).performClick();
        assertEquals(RankActivity.class.getName(), started(main));
    }

    @Test
    public void theSideMenuOpensItsScreensAndLogsOut() {
        signIn();
        RankActivity rank = start(RankActivity.class);
        // Selecting options item id 1 opens the side menu, and its entries are clicked only once
        // they are shown.
        rank.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        waitFor(() -> rank.findViewById(R.id.menu_my_collection).isShown());
        rank.findViewById(R.id.menu_my_collection).performClick();
        assertEquals(MyCollectionActivity.class.getName(), started(rank));
        // Logout from the menu both opens login and clears the local user.
        rank.findViewById(R.id.menu_logout).performClick();
        assertEquals(LoginActivity.class.getName(), started(rank));
        assertNull(com.hw.juece.HuawuApplication.getInstance().getLocalUser());
    }
}
