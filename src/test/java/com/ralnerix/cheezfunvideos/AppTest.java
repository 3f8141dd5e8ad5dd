/*
 * Base for the Robolectric tests: the stub API server starts once before each test class and stops
 * after it, and static helpers drive the app. launch builds MainActivity from the launcher intent
 * and, when a network is present, waits until Latest has more than one category tab; popular then
 * picks the second bottom tab and waits for ten rows. await and idle move real time and
 * Robolectric's main looper forward together, so the HTTP replies can arrive and their main-thread
 * callbacks run. list and page find the RecyclerView currently on screen.
 */
package com.ralnerix.cheezfunvideos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiServer;
import com.ralnerix.cheezfunvideos.fragment.LatestFragmentSub;
import com.ralnerix.cheezfunvideos.support.Helper;

/**
 * Runs the app from its launcher against the stub API server on port 80 (stubs/hosts maps the
 * API's names to it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, because the class-level setup and teardown and the tests share one server.
     */
    static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 80, so the app's plain http URLs reach it without naming a port.
        server = new ApiServer(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** MainActivity as the manifest's launcher intent starts it, with Latest's tabs loaded. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starting from the launcher intent checks what the manifest launches; asSubclass throws
        // if that is not a MainActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent).setup().get();
        // With no network the wait is skipped and the activity comes back before any tabs have
        // loaded.
        if (Helper.getInstance().isNetworkAvailable(activity)) {
            await(() -> tabs(activity).getTabCount() > 1);
        }
        return activity;
    }

    /** MainActivity with Popular picked and its first page shown. */
    static MainActivity popular() throws Exception {
        MainActivity activity = launch();
        pick(activity, 1);
        // The count must be exactly ten, so a list that has already grown past its first page
        // keeps this waiting until the timeout.
        await(() -> list(activity).getAdapter().getItemCount() == 10);
        return activity;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fifteen seconds of wall time, checked before each pass, so a condition that never holds
        // fails with "timed out" instead of hanging.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass lets 10 ms go by on both clocks.
            idle(10);
        }
    }

    static void idle(long millis) throws InterruptedException {
        // Sleeping gives the HTTP client's threads time to deliver; idleFor then runs the
        // main-thread tasks due within that time, the posted callbacks among them.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static void pick(MainActivity activity, int tab) {
        // Goes through the static navigation so its listener replaces the fragment, and
        // executePendingTransactions applies that commit at once so shown and list see the new
        // fragment.
        MainActivity.bottomNavigation.setCurrentItem(tab);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    static TabLayout tabs(MainActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tab_layout);
    }

    /** The category page shown under Latest. */
    static LatestFragmentSub page(MainActivity activity) {
        for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
            // Several category pages can live as child fragments at once; the user-visible hint
            // picks the one on screen, and a page without a view is passed over.
            if (fragment instanceof LatestFragmentSub && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (LatestFragmentSub) fragment;
            }
        }
        throw new AssertionError("no category page shown");
    }

    /** The list of the fragment shown, or of the category page shown under Latest. */
    static RecyclerView list(MainActivity activity) {
        // Popular's and Downloads' lists are looked up by id first; when neither is in the
        // activity, the list belongs to Latest's current page.
        for (int id : new int[]{R.id.popular_recycler_view, R.id.download_recycler_view}) {
            if (activity.findViewById(id) != null) {
                return (RecyclerView) activity.findViewById(id);
            }
        }
        return (RecyclerView) page(activity).getView().findViewById(R.id.latest_recycler_view);
    }

    /** Scrolls the list to its last row and waits for it to settle. */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
        // scrollToPosition only asks for a layout; the 300 ms idle lets that layout run so the
        // list's scroll listener can react.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(300);
    }
}
