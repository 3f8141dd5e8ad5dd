/*
 * Walks the three bottom tabs in order, checks which fragment the container shows after each pick,
 * and saves a picture of the whole window for each one. NATIVE graphics mode makes Robolectric
 * actually draw the views, so the PNGs show the real screens.
 */
package com.ralnerix.cheezfunvideos;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralnerix.cheezfunvideos.fragment.DownloadFragment;
import com.ralnerix.cheezfunvideos.fragment.LatestFragment;
import com.ralnerix.cheezfunvideos.fragment.PopularFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: MainActivity from the launcher shows Latest, then Popular and Downloads as
 * they are picked, and each is saved as a PNG in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsLatestFirstAndEachPickedTab() throws Exception {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof LatestFragment);
        // Waits until the list has laid out at least one row, so the picture isn't of an empty
        // list.
        await(() -> list(activity).getChildCount() > 0);
        screen(activity, "1-latest");

        pick(activity, 1);
        assertTrue(shown(activity) instanceof PopularFragment);
        await(() -> list(activity).getChildCount() > 0);
        screen(activity, "2-popular");

        // Downloads gets no row wait, since with nothing downloaded its list is empty.
        pick(activity, 2);
        assertTrue(shown(activity) instanceof DownloadFragment);
        screen(activity, "3-downloads");
    }

    private static void screen(MainActivity activity, String name) throws Exception {
        // A second of idle time lets pending main-thread work finish before drawing.
        idle(1000);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder is relative to the working directory; quality 100 has no effect on PNG, which
        // is lossless.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
