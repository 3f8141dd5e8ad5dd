/*
 * Shows one video entry: its name with underscores as spaces, playback of its videourl, and a
 * Download button. The download runs as an AsyncTask: doInBackground copies the URL's body to the
 * path ImageStorage gives, and onPostExecute, back on the main thread, records the entry in the
 * Database only when that copy finished, then toasts the outcome.
 */
package com.ralnerix.cheezfunvideos;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralnerix.cheezfunvideos.database.Database;
import com.ralnerix.cheezfunvideos.model.ModelVideoList;
import com.ralnerix.cheezfunvideos.support.ImageStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the entry passed as the "array" extra, and downloads it: the file is saved as the entry's
 * name plus the extension of the videourl's file name, the name DownloadFragment deletes it by, and
 * the entry is recorded in the Database so that the Downloads tab lists it.
 */
public class VideoViewActivity extends AppCompatActivity {
    private ModelVideoList modelVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        // Every later step reads this entry, so the activity needs the "array" extra to start.
        modelVideoList = (ModelVideoList) getIntent().getSerializableExtra("array");

        TextView txtVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
        txtVideoTitle.setText(modelVideoList.getName().replace("_", " "));

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Spaces are turned into %20 so the string parses as a URI.
        videoView.setVideoURI(Uri.parse(modelVideoList.getVideourl().replace(" ", "%20")));
        videoView.start();

        findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DownloadVideo().execute();
            }
        });
    }

    private class DownloadVideo extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The same escaping as for playback, so the download fetches the URL that plays.
            String videourl = modelVideoList.getVideourl().replace(" ", "%20");
            HttpURLConnection urlConnection = null;
            try {
                // A file name without a dot throws here, and the download fails.
                String fileName = videourl.substring(videourl.lastIndexOf('/') + 1);
                // For example, name Good_Night and videourl .../uploads/videos/Sunset Beach.mp4
                // give fileName Sunset%20Beach.mp4, extension .mp4, and the file Good_Night.mp4 in
                // Video/CheezFun/; the URL's own name only lends its extension.
                File file = ImageStorage.getDownloadedImage(modelVideoList.getName() + fileName.substring(fileName.lastIndexOf(".")));
                // Creates Video/CheezFun/ when it is missing; the result is not checked, so a
                // folder that can't be made fails later, when the output stream opens.
                file.getParentFile().mkdirs();
                urlConnection = (HttpURLConnection) new URL(videourl).openConnection();
                // try-with-resources closes both streams whether the copy ends or throws.
                try (InputStream in = urlConnection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the body, and only the n bytes actually read
                    // are written.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception, from a name without an extension to a network or storage error,
                // becomes false, which onPostExecute turns into the failure toast.
                Log.e("VideoViewActivity", "download of " + videourl + " failed: " + e);
                return false;
            } finally {
                // urlConnection is still null when the failure came before the connection was
                // opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            if (downloaded) {
                // Only a finished copy gets a Database row, which is what makes it appear in the
                // Downloads tab.
                new Database(VideoViewActivity.this).addFavouriteStatus(modelVideoList);
            }
            // The tests read these toast texts back to tell success from failure.
            Toast.makeText(VideoViewActivity.this, downloaded ? R.string.download_done : R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
