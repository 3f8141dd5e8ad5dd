/*
 * Backs a RecyclerView with a list of ModelVideoList entries, showing a null entry as a progress
 * row and any other entry as a row with a title and thumbnail. getItemViewType chooses the kind,
 * onCreateViewHolder inflates list_item_video2 or spical_screen_progress2 for it, and
 * onBindViewHolder fills item rows and installs the tap handler. On a tap, GoogleAds is called
 * first. The handler then either sends the entry id to the server via serverRequestVideoView and
 * opens the tag as a URL, or starts VideoViewActivity with the entry and position. The adapter
 * reads the caller's list directly; the month and date helpers stand apart from binding.
 */
package com.ralnerix.cheezfunvideos.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnerix.cheezfunvideos.R;
import com.ralnerix.cheezfunvideos.VideoViewActivity;
import com.ralnerix.cheezfunvideos.model.ModelVideoList;
import com.ralnerix.cheezfunvideos.support.GoogleAds;
import com.ralnerix.cheezfunvideos.support.Helper;
import com.ralnerix.cheezfunvideos.support.RequestHandlerUpdate;
import com.ralnerix.cheezfunvideos.support.RequestListenerUpdate;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.MainViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself, not a copy: later changes show up on the next count or bind, and
     * null entries mark progress rows.
     */
    private ArrayList<ModelVideoList> modelVideoLists;
    /**
     * View type codes: 1 means a real entry, 0 means a null placeholder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Built in the constructor with the adapter's Context and called once per item tap.
     */
    GoogleAds googleAds;

    public VideoListAdapter2(Context mContext, ArrayList<ModelVideoList> modelVideoListArrayList) {
        this.mContext = mContext;
        this.modelVideoLists = modelVideoListArrayList;
        googleAds = new GoogleAds(mContext);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_ITEM) {

            final ModelVideoList modelVideoList = modelVideoLists.get(position);
            ItemViewHolder mholder = (ItemViewHolder) holder;
            // Each underscore becomes a space, so "cat_and_dog" shows as "cat and dog".
            mholder.txtVideoTitle.setText(modelVideoList.getName().replace("_", " "));
            // Encoding spaces first keeps the split URL valid: "pics/a b.png" becomes
            // "pics/a%20b.png", split into "pics/" and "a%20b.png", and loaded as
            // "pics/200x200_a%20b.png".
            String imgurl = modelVideoList.getImgurl().replace(" ", "%20");

            // thumbnail is the same file name with a "200x200_" prefix
            Picasso.with(mContext)
                    .load(getfilepath(imgurl) + "200x200_" + getfilename(imgurl))
                    .placeholder(R.drawable.bg_default_album_art_empity)
                    .error(R.drawable.bg_default_album_art_empity)
                    .into(mholder.imgThumbVideo);
            Log.d("imgurlimgurl", getfilepath(imgurl) + "200x200_" + getfilename(imgurl));

            // Each bind sets a new listener holding that bind's entry and position, replacing
            // whatever a recycled holder had.
            mholder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Called on every tap, before either activity starts.
                    googleAds.caclulateIntersialAds();

                    // A status string of "3" sends the user outside the app; if getStatus returns
                    // null, the tap throws.
                    if (modelVideoList.getStatus().equals("3")) {
                        serverRequestVideoView("http://videos.example/api/api.php?req=downlodsstatus&id=" + modelVideoList.getId());
                        String url = modelVideoList.getTag();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The tag is parsed as-is; startActivity throws ActivityNotFoundException
                        // when no app can handle the ACTION_VIEW intent.
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    } else {
                        // Any other status goes to VideoViewActivity; putExtra with the entry
                        // compiles only because ModelVideoList is Serializable or Parcelable.
                        Intent in = new Intent(mContext, VideoViewActivity.class);
                        // This re-reads the list at the bind-time position, which is the same
                        // entry as modelVideoList only while the list is unchanged.
                        in.putExtra("array", modelVideoLists.get(position));
                        in.putExtra("position", position);
                        mContext.startActivity(in);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes null placeholders, so each progress row occupies a position.
        return modelVideoLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The result returns to onCreateViewHolder as viewType, tying null entries to the progress
        // layout.
        return modelVideoLists.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        switch (viewType) {
            case VIEW_ITEM:
                // attachToRoot false leaves attaching to RecyclerView; only the two types from
                // getItemViewType occur, so the null default is not hit from here.
                vh = new ItemViewHolder(LayoutInflater.from(mContext).
                        inflate(R.layout.list_item_video2, parent, false));
                break;
            case VIEW_PROG:
                vh = new ProgressViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.spical_screen_progress2, parent, false));

                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    /**
     * Common parent letting the adapter hold either row kind; it adds no members.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Holds the progress layout's spinner, which binding never changes.
     */
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }


    /**
     * Finds the title, thumbnail and click layout once, so rebinding only updates their content.
     */
    public class ItemViewHolder extends MainViewHolder {

        public TextView txtVideoTitle;
        ImageView imgThumbVideo;
        LinearLayout layoutItemClicked;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
            imgThumbVideo = (ImageView) itemView.findViewById(R.id.imgThumbVideo);
            layoutItemClicked = (LinearLayout) itemView.findViewById(R.id.layoutItemClicked);
        }

    }

    /**
     * Takes the text after the last '/'; with no '/', lastIndexOf is -1 and the start index 0
     * returns the whole string, and a null input is caught and gives "".
     */
    String getfilename(String name) {
        String fname = "";
        try {
            fname = name.substring(name.lastIndexOf('/') + 1);
        } catch (Exception e) {
        }
        return fname;
    }

    /**
     * Takes the text up to and including the last '/'; with no '/', substring(0, 0) gives "", so
     * path plus file name equals the input.
     */
    String getfilepath(String path) {
        String filepath = "";
        try {
            filepath = path.substring(0, path.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return filepath;
    }

    /**
     * Skips the call for an empty URL or when the network is unavailable; failures get no callback
     * here.
     */
    public void serverRequestVideoView(String URL) {
        if (!"".equals(URL)) {
            Helper.getInstance().customeLog("REGISTER", URL);
            if (Helper.getInstance().isNetworkAvailable(mContext)) {
                RequestHandlerUpdate handler = RequestHandlerUpdate.getInstance();
                handler.makeRequest(URL, new RequestListenerUpdate() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Helper.getInstance().customeLog("Res ", "Data" + response.toString());
                        if (!"".equals(response.toString())) {
                            try {
                                // Looks up "sucess" without using the value; a missing key only
                                // prints the JSONException.
                                response.getString("sucess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 1 to 12 give names such as "Jan", "June" and "Sept"; out-of-range input returns "Worng
     * Months" rather than throwing.
     */
    public String getMonthName(int month) {

        String monthName;

        switch (month) {

            case 1:
                monthName = "Jan";
                break;

            case 2:
                monthName = "Feb";
                break;

            case 3:
                monthName = "Mar";
                break;

            case 4:
                monthName = "Apr";
                break;

            case 5:
                monthName = "May";
                break;

            case 6:
                monthName = "June";
                break;

            case 7:
                monthName = "July";
                break;

            case 8:
                monthName = "Aug";
                break;

            case 9:
                monthName = "Sept";
                break;

            case 10:
                monthName = "Oct";
                break;

            case 11:
                monthName = "Nov";
                break;

            case 12:
                monthName = "Dec";
                break;

            default:
                monthName = "Worng Months";
                break;
        }

        return monthName;

    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" input into a month name, a space and "dd, yyyy"; hours,
     * minutes and seconds are discarded.
     */
    String convertDateAndTime(String dt) {

        // Fresh formatters per call keep SimpleDateFormat's mutable state unshared; they follow
        // the default locale and time zone.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outFormatMonth = new SimpleDateFormat("MM");
        SimpleDateFormat outFormatDate = new SimpleDateFormat("dd, yyyy");

        String month = null;
        String date = null;

        try {

            Date pDate = inFormat.parse(dt);

            month = outFormatMonth.format(pDate);
            date = outFormatDate.format(pDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If parsing fails, month stays null and Integer.parseInt throws NumberFormatException. A
        // month of "09" maps to "Sept", followed by a space and the "dd, yyyy" part.
        String outputText = getMonthName(Integer.parseInt(month)) + " " + date;
        return outputText;

    }


}
