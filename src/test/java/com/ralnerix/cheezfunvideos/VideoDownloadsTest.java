/*
 * Drives the video screen, the downloads and the Downloads tab end to end against the stub server,
 * and checks the Database and the ad counter directly. download taps a list row, checks the intent
 * it starts, builds VideoViewActivity from that intent and hands it to downloadIn, which taps
 * Download and waits for a new toast, because the copy finishes on a background thread. open and
 * entry build entries without any list, for the file-name rules. Within a test the files saved
 * under ImageStorage and the Database rows carry over from step to step, and the later assertions
 * read them.
 */
package com.ralnerix.cheezfunvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.google.android.gms.ads.InterstitialAd;
import com.ralnerix.cheezfunvideos.database.Database;
import com.ralnerix.cheezfunvideos.model.ModelVideoList;
import com.ralnerix.cheezfunvideos.support.GoogleAds;
import com.ralnerix.cheezfunvideos.support.ImageStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

/**
 * The video screen and its download, external entries, the Downloads tab and the ads, with the
 * rules they rest on: the Database's rows and a download's file name.
 */
public class VideoDownloadsTest extends AppTest {

    @Test
    public void tappingARowOpensItsVideoAndEachDownloadIsListed() throws Exception {
        MainActivity activity = popular();
        // Popular's first two rows are downloaded one after the other; each must end in the
        // success toast.
        assertEquals("Video downloaded", download(activity, 0));
        assertEquals("Video downloaded", download(activity, 1));
        // The first file has the size of the stub's sample.mp4, so the body was copied whole,
        // under the entry's name plus .mp4.
        assertEquals(Files.size(Paths.get("stubs/api/sample.mp4")), ImageStorage.getDownloadedImage("Good_Night.mp4").length());
        assertTrue(ImageStorage.getDownloadedImage("Funny_Cat.mp4").exists());

        pick(activity, 2);
        // Each successful download added one Database row, so Downloads lists two.
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void downloadIsSavedAsTheNamePlusTheUrlsExtension() throws Exception {
        // My_Clip plus the .mp4 of Sunset_Beach.mp4 gives My_Clip.mp4; the URL's own name is not
        // used.
        assertEquals("Video downloaded", downloadIn(open("My_Clip", "http://statusvideos.example/uploads/videos/Sunset_Beach.mp4")));
        assertTrue(ImageStorage.getDownloadedImage("My_Clip.mp4").exists());
        // Fails before anything is saved or recorded, so only My_Clip's row is in the Database
        // afterwards.
        assertEquals("Download failed", downloadIn(open("No_Extension", "http://statusvideos.example/uploads/videos/clip")));
        assertEquals(1, new Database(RuntimeEnvironment.getApplication()).getAllFavouriteStatus(null).size());
    }

    @Test
    public void databaseKeepsOneRowPerEntryInDownloadOrder() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.addFavouriteStatus(entry("1", "A", ""));
        database.addFavouriteStatus(entry("2", "B", ""));
        // Re-adding id 1 replaces row A and places it after B, since the replaced row gets a new
        // rowid.
        database.addFavouriteStatus(entry("1", "A2", ""));
        assertEquals("B", database.getAllFavouriteStatus(null).get(0).getName());
        assertEquals("A2", database.getAllFavouriteStatus(null).get(1).getName());
        // After id 2 is deleted only the replaced row with id 1 is left.
        database.deleteFavouriteStatus("2");
        assertEquals(1, database.getAllFavouriteStatus(null).size());
        assertEquals("1", database.getAllFavouriteStatus(null).get(0).getId());
    }

    @Test
    public void externalEntryIsReportedAndOpensItsTag() throws Exception {
        MainActivity activity = launch();
        // Picks Latest's fourth category tab; the idle lets the switch settle before waiting for
        // its six rows.
        tabs(activity).getTabAt(3).select();
        idle(100);
        await(() -> list(activity).getAdapter().getItemCount() == 6);
        // Tapping row 1 opens its link with ACTION_VIEW rather than the video screen, and the app
        // then reports id 16 to the server.
        row(list(activity), 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/promo/16"), intent.getData());
        await(() -> server.requests.contains("/api/api.php?req=downlodsstatus&id=16"));

        // Reads category 3's list straight from the stub, outside the app, to check that its
        // second video now has a downloads count of 35.
        try (Scanner scanner = new Scanner(new URL("http://statusvideos.example/api/api.php?req=statuslist&category_id=3").openStream(), "UTF-8")) {
            JSONObject video = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("data").getJSONObject(1);
            assertEquals("35", video.getString("downloads"));
        }
    }

    @Test
    public void downloadsOpensSharesAndDeletesAfterAsking() throws Exception {
        MainActivity activity = popular();
        pick(activity, 2);
        // With nothing downloaded yet, Downloads shows its empty-state view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relNoFavouriteRecode).getVisibility());
        pick(activity, 1);
        // Going back to Popular makes a new fragment, so its first page has to be awaited again.
        await(() -> list(activity).getAdapter().getItemCount() == 10);
        download(activity, 0);
        pick(activity, 2);
        RecyclerView list = list(activity);
        // Lets the list bind its rows before they are looked up.
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.relNoFavouriteRecode).getVisibility());

        row(list, 0).performClick();
        // Tapping a downloaded row opens the video screen with the stored entry, id 13.
        assertEquals("13", ((ModelVideoList) shadowOf(activity).getNextStartedActivity().getSerializableExtra("array")).getId());

        // The entry's name plus .mp4, the name the download saved it under.
        File file = ImageStorage.getDownloadedImage("Good_Night.mp4");
        row(list, 0).findViewById(R.id.imgShareWhatsappListItem).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        Database database = new Database(activity);
        // Cancel comes first: after it the row, the Database row and the file must all still be
        // there; the second pass confirms with the positive button.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(1, database.getAllFavouriteStatus(activity).size());
            assertTrue(file.exists());
            row(list, 0).findViewById(R.id.imgDeleteVideo).performClick();
            idle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle(100);
        }
        // Confirming removed the entry from the list, the Database and storage, and the
        // empty-state view is back.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, database.getAllFavouriteStatus(activity).size());
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relNoFavouriteRecode).getVisibility());
    }

    @Test
    public void everyNthTapShowsAnInterstitial() throws Exception {
        View row = row(list(popular()), 0);
        // The tap counter is static and shared with earlier taps, so this taps until an ad shows
        // or TAPS_PER_AD taps have gone by, which leaves the count on a multiple of TAPS_PER_AD.
        for (int shown = InterstitialAd.shownCount, i = 0; i < GoogleAds.TAPS_PER_AD && InterstitialAd.shownCount == shown; i++) {
            row.performClick();
        }
        int shown = InterstitialAd.shownCount;
        // The next TAPS_PER_AD minus one taps, four with 5, must show nothing.
        for (int i = 1; i < GoogleAds.TAPS_PER_AD; i++) {
            row.performClick();
            assertEquals(shown, InterstitialAd.shownCount);
        }
        // This tap reaches the next multiple and must show exactly one more ad.
        row.performClick();
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }

    private static View row(RecyclerView list, int position) {
        // layoutItemClicked is the part of the row that takes the tap; a holder exists only for a
        // row that is laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutItemClicked);
    }

    /** Taps the row, checks the video screen it opens, downloads there and returns the toast. */
    private static String download(MainActivity activity, int position) throws Exception {
        row(list(activity), position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        // The row's position travels in the intent too, as an int extra.
        assertEquals(position, intent.getIntExtra("position", -1));
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ModelVideoList entry = (ModelVideoList) intent.getSerializableExtra("array");
        // The view plays the entry's videourl unchanged, which holds because the entry's URL has
        // no spaces to escape.
        assertEquals(entry.getVideourl(), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        return downloadIn(video);
    }

    private static String downloadIn(VideoViewActivity video) throws Exception {
        // Counting the toasts before the tap lets the wait tell this download's toast from earlier
        // ones.
        int toasts = ShadowToast.shownToastCount();
        video.findViewById(R.id.btnDownload).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static VideoViewActivity open(String name, String videourl) {
        // Every entry made here has id 7, so downloads through open share one Database row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("array", entry("7", name, videourl));
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private static ModelVideoList entry(String id, String name, String videourl) {
        ModelVideoList entry = new ModelVideoList();
        entry.setId(id);
        entry.setName(name);
        entry.setVideourl(videourl);
        return entry;
    }
}
