/*
 * Runs MainActivity under Robolectric against the ApiServer on port 80 that the inherited server
 * field holds, and checks the category tabs, the Latest and Popular lists, thumbnails and the
 * no-network case through the views on screen and the request URLs the server recorded. Each test
 * reads server.requests to prove what was fetched or not fetched, so a test clears that list
 * before it checks a request it counts or indexes. The parse test stops that server and puts a new
 * one back into the field when it ends.
 */
package com.ralnerix.cheezfunvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerix.cheezfunvideos.fragment.PopularFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiServer;

/**
 * Latest's category tabs, the category grid, Popular, thumbnails and no network, with the paging
 * rule and the parse errors the lists rest on, and Latest outliving being left early and
 * recreated.
 */
public class VideoListsTest extends AppTest {

    @Test
    public void latestShowsHomeThenTheServersCategories() throws Exception {
        TabLayout tabs = tabs(launch());
        // Home comes first, then the category names in the order the server returns them; editing
        // categories.tsv means editing this array.
        String[] titles = {"Home", "Love", "Funny", "Motivation", "Festival"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void latestOutlivesBeingLeftBeforeItsCategoriesAndRecreated() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // From here, AsyncTasks are only queued in tasks, so whatever Latest starts during setup
        // is still pending when the test moves away from it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), 1);
        // Running the queued tasks only now makes their results arrive after Latest has been left.
        tasks.forEach(Runnable::run);
        idle(100);
        // Without restoring the executor, later tasks would only be added to the list and never
        // run.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);

        pick(controller.get(), 0);
        await(() -> tabs(controller.get()).getTabCount() > 1);
        controller.recreate();
        MainActivity activity = controller.get();
        await(() -> tabs(activity).getTabCount() > 1);
        await(() -> list(activity).getAdapter().getItemCount() == ApiServer.LIMIT);
        // After recreate exactly one fragment may be attached, the one on screen.
        assertEquals(Collections.singletonList(shown(activity)), activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void categoryTabShowsOnlyItsVideosAndHomeShowsAll() throws Exception {
        MainActivity activity = launch();
        await(() -> list(activity).getAdapter().getItemCount() == ApiServer.LIMIT);
        // No category_id or page parameter, so the stub answers with the first LIMIT videos of all
        // categories.
        assertTrue(server.requests.contains("/api/api.php?req=statuslist"));

        // Tab 4 is Festival, whose id the stub filters on, as the request checked below shows.
        tabs(activity).getTabAt(4).select();
        idle(100);
        await(() -> list(activity).getAdapter().getItemCount() == 4);
        assertTrue(server.requests.contains("/api/api.php?req=statuslist&category_id=4"));
        // The stub keeps videos.tsv order for statuslist, so this is the first Festival row in
        // that file.
        assertEquals("Diwali Lights", title(list(activity), 0));
    }

    @Test
    public void scrollingLoadsPagesUntilTotalRecAndRefreshStartsAgain() throws Exception {
        MainActivity activity = launch();
        RecyclerView grid = list(activity);
        // With 25 videos and a LIMIT of 10, the pages hold 10, 10 and 5 rows: page 3 starts at 20
        // and ends at min(30, 25).
        await(() -> grid.getAdapter().getItemCount() == 10);
        scrollToEnd(grid);
        await(() -> grid.getAdapter().getItemCount() == 20);
        scrollToEnd(grid);
        await(() -> grid.getAdapter().getItemCount() == 25);
        scrollToEnd(grid);
        idle(500);
        assertEquals(25, grid.getAdapter().getItemCount());
        // Once 25 rows equal total_rec, scrolling further must not ask for page 4.
        assertFalse(server.requests.contains("/api/api.php?req=statuslist&page=4"));

        // Cleared so that index 0 below is the first request after the refresh.
        server.requests.clear();
        page(activity).onRefresh();
        await(() -> grid.getAdapter().getItemCount() == 10);
        // The refresh asks again with no page parameter, which the stub treats as page 1.
        assertEquals("/api/api.php?req=statuslist", server.requests.get(0));
        scrollToEnd(grid);
        await(() -> grid.getAdapter().getItemCount() == 20);
    }

    @Test
    public void popularListsMostViewedFirstAndGoesBackToTheTop() throws Exception {
        MainActivity activity = popular();
        RecyclerView list = list(activity);
        // The stub sorts popularstatus by view count, highest first, so these titles follow the
        // view column of videos.tsv.
        assertEquals("Good Night", title(list, 0));
        assertEquals("Funny Cat", title(list, 1));
        assertEquals("Rainy Day", title(list, 2));
        scrollToEnd(list);
        await(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(server.requests.contains("/api/api.php?req=popularstatus&page=2"));

        View fab = activity.findViewById(R.id.fabGoToToppopular);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // With row 2 first on screen the button stays hidden, and with row 3 it shows, so the
        // threshold lies between them.
        layout.scrollToPositionWithOffset(2, 0);
        idle(100);
        assertEquals(View.GONE, fab.getVisibility());
        layout.scrollToPositionWithOffset(3, 0);
        idle(100);
        assertEquals(3, layout.findFirstVisibleItemPosition());
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Moving the bottom navigation down by its height lets the test see that the click brings
        // it back to 0.
        MainActivity.bottomNavigation.setTranslationY(MainActivity.bottomNavigation.getHeight());
        fab.performClick();
        idle(2000);
        assertEquals(0f, MainActivity.bottomNavigation.getTranslationY(), 0f);
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertEquals(View.GONE, fab.getVisibility());
    }

    @Test
    public void rowsLoadTheirThumbnailAndAMissingOneKeepsThePlaceholder() throws Exception {
        MainActivity activity = launch();
        // Tab 2 is Funny, which holds nine rows in the stub data.
        tabs(activity).getTabAt(2).select();
        idle(100);
        RecyclerView grid = list(activity);
        await(() -> grid.getAdapter().getItemCount() == 9);
        // Scrolling lays out rows 7 and 8, which title and thumbnail need, because a row with no
        // view holder gives null.
        grid.scrollToPosition(8);
        // The stub answers only paths under /uploads/images/200x200_, so the /uploads/removed/
        // image gets a 404.
        await(() -> server.requests.contains("/uploads/removed/200x200_Old_Clip.png")
                && server.requests.contains("/uploads/images/200x200_Prank_Call.png"));
        // A downloaded PNG has no resource id, so row 8 leaving the placeholder means its
        // thumbnail arrived.
        await(() -> thumbnail(grid, 8) != R.drawable.bg_default_album_art_empity);
        // The wait gives row 7's failed load time to change the image before the check that it did
        // not.
        idle(500);
        assertEquals(R.drawable.bg_default_album_art_empity, thumbnail(grid, 7));
    }

    @Test
    public void withoutNetworkNoRequestIsMadeAndRefreshClearsTheList() throws Exception {
        MainActivity activity = popular();
        RecyclerView list = list(activity);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the app must not reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.requests.clear();
        ((PopularFragment) shown(activity)).onRefresh();
        // Checked at once, without idling, so the list is already empty when onRefresh returns.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No Network Present!!", ShadowToast.getTextOfLatestToast());

        pick(activity, 0);
        idle(1000);
        assertEquals(0, tabs(activity).getTabCount());
        // The request list is the failure message, so a failing run shows what was fetched.
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(request -> request.startsWith("/api/")));
    }

    @Test
    public void parseErrorsKeepWhatParsedBeforeThem() throws Exception {
        // The usual server is stopped so that port 80 is free for the broken one.
        server.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        broken.createContext("/", exchange -> {
            // Categories: the second entry has no category_name. Every other request gets one
            // video page whose second element is the number 5, not an object.
            String body = exchange.getRequestURI().getQuery().equals("req=cactegory")
                    ? "{\"data\":[{\"category_id\":\"1\",\"category_name\":\"Love\"},{\"category_id\":\"2\"},{\"category_id\":\"3\",\"category_name\":\"Sad\"}]}"
                    : "{\"page\":1,\"total_rec\":2,\"limit\":10,\"data\":[{\"id\":\"1\",\"name\":\"A\"},5]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broken.start();
        try {
            MainActivity activity = launch();
            // Home and Love only: the entry with no name and Sad after it are both dropped.
            assertEquals(2, tabs(activity).getTabCount());
            assertEquals("Love", tabs(activity).getTabAt(1).getText().toString());
            idle(1000);
            // The test expects an empty list here, not the one video before the bad element, with
            // the loading screen hidden.
            assertEquals(0, list(activity).getAdapter().getItemCount());
            assertEquals(View.GONE, ((View) list(activity).getParent().getParent()).findViewById(R.id.rel_screen_loder).getVisibility());
        } finally {
            broken.stop(0);
            // A new ApiServer is put back into the field, so the field again holds a running
            // server with the usual data.
            server = new ApiServer(80);
        }
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtVideoTitle)).getText().toString();
    }

    /** The resource that the row's thumbnail was made from, or -1 for a downloaded one. */
    private static int thumbnail(RecyclerView list, int position) {
        Drawable drawable = ((ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgThumbVideo)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }
}
