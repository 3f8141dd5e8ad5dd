/*
 * Lists the video records returned by the local Database in a RecyclerView. Each row loads a
 * thumbnail, opens VideoViewActivity on tap, shares a stored file, or, after a confirm dialog,
 * deletes both the database row and the matching file under external storage. The fragment owns
 * modelVideoListList, and the inner adapter is given that same list object. So
 * refreshDownloadManagerFragment and the delete handler change the list in place and then notify
 * the adapter. After each reload or delete, the empty-state layout relNoFavouriteRecode is shown
 * when the list is empty and hidden otherwise.
 */
package com.ralnerix.cheezfunvideos.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnerix.cheezfunvideos.R;
import com.ralnerix.cheezfunvideos.VideoViewActivity;
import com.ralnerix.cheezfunvideos.database.Database;
import com.ralnerix.cheezfunvideos.model.ModelVideoList;
import com.ralnerix.cheezfunvideos.support.GoogleAds;
import com.ralnerix.cheezfunvideos.support.ImageStorage;
import com.ralnerix.cheezfunvideos.support.SharingImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {
    /**
     * Key under which newInstance stores its tag in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    Database database;
    private LinearLayoutManager mLayoutManager;
    ProgressDialog pDialog;
    GoogleAds googleAds;
    RelativeLayout relNoFavouriteRecode;
    private RecyclerView download_recycler_view;
    /**
     * The adapter holds this same object, so it must be changed in place with clear, addAll or
     * remove, never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private DownloadVideoListAdapter downloadVideoListAdapter;


    /**
     * Arguments set through setArguments are kept by the framework when the fragment is recreated,
     * unlike constructor parameters.
     */
    public static DownloadFragment newInstance(String tagName) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, tagName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);

        googleAds = new GoogleAds(getActivity());

        relNoFavouriteRecode = (RelativeLayout) rootView.findViewById(R.id.relNoFavouriteRecode);
        // The database must exist before the refresh below, which reads from it.
        database = new Database(getActivity());
        download_recycler_view = (RecyclerView) rootView.findViewById(R.id.download_recycler_view);
        download_recycler_view.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(getActivity());
        download_recycler_view.setLayoutManager(mLayoutManager);

        // The adapter must be set before refreshDownloadManagerFragment runs, because that method
        // does nothing while the adapter is null.
        downloadVideoListAdapter = new DownloadVideoListAdapter(getActivity(), modelVideoListList);
        download_recycler_view.setAdapter(downloadVideoListAdapter);
        refreshDownloadManagerFragment();

        if (modelVideoListList.isEmpty()) {
            relNoFavouriteRecode.setVisibility(View.VISIBLE);
        } else {
            relNoFavouriteRecode.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Reloads every row from the database on each call instead of merging changes. The null guard
     * makes a call before onCreateView a silent no-op, since the adapter, database and empty-state
     * view are all created there.
     */
    public void refreshDownloadManagerFragment() {
        if (modelVideoListList != null && downloadVideoListAdapter != null) {
            modelVideoListList.clear();
            modelVideoListList.addAll(database.getAllFavouriteStatus(getActivity()));
            downloadVideoListAdapter.notifyDataSetChanged();

            if (modelVideoListList.isEmpty()) {
                relNoFavouriteRecode.setVisibility(View.VISIBLE);
            } else {
                relNoFavouriteRecode.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Supports two view types: a null entry in the list renders as a progress row and a non-null
     * entry as a video row. Click handlers capture the row position at bind time.
     */
    public class DownloadVideoListAdapter extends RecyclerView.Adapter<DownloadVideoListAdapter.MainViewHolder> {

        private Context mContext;
        private ArrayList<ModelVideoList> modelVideoLists;
        SharingImage sharingImage;

        /**
         * View type values returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;


        public DownloadVideoListAdapter(Context mContext, ArrayList<ModelVideoList> modelVideoListArrayList) {
            this.mContext = mContext;
            this.modelVideoLists = modelVideoListArrayList;
            sharingImage = new SharingImage(mContext);
        }

        @Override
        public void onBindViewHolder(final MainViewHolder holder, final int position) {
            // Progress rows need no binding, so only video rows get text, an image and listeners.
            if (holder.getItemViewType() == VIEW_ITEM) {

                final ModelVideoList modelVideoList = modelVideoLists.get(position);

                ItemViewHolder mholder = (ItemViewHolder) holder;
                mholder.txtVideoTitle.setText(modelVideoList.getName());

                // Spaces are encoded first so that both the path prefix and the file name passed
                // to Picasso are URL-safe.
                String imgurl = modelVideoList.getImgurl().replace(" ", "%20");

                Picasso.with(mContext).load(getfilepath(imgurl) + "200x200_" + getfilename1(imgurl))
                        .placeholder(R.drawable.bg_default_album_art_empity)
                        .error(R.drawable.bg_default_album_art_empity)
                        .into(mholder.imgThumbVideo);
                Log.d("imgurlimgurl", "" + imgurl);


                // Passes the row's model as the "array" extra and its list index as "position".
                mholder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Called first in each of the open, delete and share handlers.
                        googleAds.caclulateIntersialAds();

                        Intent in = new Intent(mContext, VideoViewActivity.class);
                        in.putExtra("array", modelVideoLists.get(position));
                        in.putExtra("position", position);
                        mContext.startActivity(in);

                    }
                });

                mholder.imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        googleAds.caclulateIntersialAds();

                        // Nothing is removed until the user confirms with YES.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                        // Setting Dialog Title
                        alertDialog.setTitle("Confirm Delete...");

                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure you want delete this?");

                        // Setting Icon to Dialog
                        alertDialog.setIcon(R.mipmap.ic_delete);

                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads through the fragment's list, which is the same object as
                                // modelVideoLists, using the position captured when the row was
                                // bound.
                                ModelVideoList model = modelVideoListList.get(position);
                                // The database row is removed before the in-memory entry, and the
                                // file is deleted last.
                                database.deleteFavouriteStatus(model.getId());
                                modelVideoListList.remove(position);
                                // A full rebind makes every visible row re-capture its current
                                // position. Without it, rows below the removed one would keep
                                // stale positions and could act on the wrong item or index past
                                // the end.
                                downloadVideoListAdapter.notifyDataSetChanged();
                                notifyItemRemoved(position);

                                // The file name is rebuilt as the model name plus the extension of
                                // the video URL's last segment. For example, name "Funny Cat" and
                                // URL ".../clips/abc.mp4" give "Funny Cat.mp4". If the segment has
                                // no '.', substring(-1) throws, and the catch leaves the name
                                // unset.
                                String downloadImageFileName = "";
                                try {
                                    String someFilepath = getfilename(model.getVideourl());
                                    String extension = someFilepath.substring(someFilepath.lastIndexOf("."));// ".ext"
                                    downloadImageFileName = model.getName() + extension;
                                } catch (Exception e) {
                                }
                                // The isFile check below means only an existing regular file at
                                // this path is deleted. A failed delete is ignored.
                                File despath = new File(Environment.getExternalStorageDirectory(), "Video/CheezFun/" + downloadImageFileName);
                                if (despath != null && despath.isFile()) {
                                    despath.delete();
                                }


                                // Re-evaluates the empty state, because deleting the last row must
                                // bring back the "no records" layout.
                                if (modelVideoListList.size() == 0) {
                                    relNoFavouriteRecode.setVisibility(View.VISIBLE);
                                } else {
                                    relNoFavouriteRecode.setVisibility(View.GONE);
                                }
                                notifyDataSetChanged();
                            }
                        });

                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling just dismisses the dialog and leaves the list,
                                // database and file untouched.
                                dialog.cancel();
                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();
                    }
                });


                mholder.imgShareWhatsappListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception, such as a stale position or a failed lookup or share, is
                        // reported only as a "Share failed" toast.
                        try {
                            googleAds.caclulateIntersialAds();

                            ModelVideoList model = modelVideoListList.get(position);
                            String fileName = getfilename(model.getVideourl());
                            // The shared file is found by the last path segment of the video URL.
                            sharingImage.whatsappShare(ImageStorage.getDownloadedImage(fileName));


                        } catch (Exception e) {
                            Toast.makeText(mContext, "Share failed", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


            }

        }


        @Override
        public int getItemCount() {
            // Counts null placeholder entries as well, since those render as progress rows.
            return modelVideoLists.size();
        }


        @Override
        public int getItemViewType(int position) {
            // A null entry is treated as a loading row.
            return modelVideoLists.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }


        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the two constants from getItemViewType reach this method. Any other value would
            // return a null holder.
            MainViewHolder vh = null;
            switch (viewType) {
                case VIEW_PROG:
                    vh = new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.spical_screen_progress, parent, false));
                    break;
                case VIEW_ITEM:
                    vh = new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_video, parent, false));
                    break;
            }
            return vh;
        }


        /**
         * Forces the share and delete icons visible whatever their default visibility in
         * list_item_video.
         */
        public class ItemViewHolder extends MainViewHolder {
            public TextView txtVideoTitle;
            ImageView imgThumbVideo;
            LinearLayout layoutItemClicked;
            ImageView imgShareWhatsappListItem, imgDeleteVideo;

            public ItemViewHolder(View view) {
                super(view);
                txtVideoTitle = (TextView) view.findViewById(R.id.txtVideoTitle);
                imgThumbVideo = (ImageView) view.findViewById(R.id.imgThumbVideo);
                imgShareWhatsappListItem = (ImageView) view.findViewById(R.id.imgShareWhatsappListItem);
                imgDeleteVideo = (ImageView) view.findViewById(R.id.imgDeleteVideo);
                layoutItemClicked = (LinearLayout) view.findViewById(R.id.layoutItemClicked);
                imgShareWhatsappListItem.setVisibility(View.VISIBLE);
                imgDeleteVideo.setVisibility(View.VISIBLE);
            }
        }

        public class ProgressViewHolder extends MainViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }

        /**
         * Common base type so that onCreateViewHolder and onBindViewHolder can handle both row
         * kinds.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {

            public MainViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Returns the text after the last '/', for example "abc.mp4" from ".../v/abc.mp4". With no
         * '/', lastIndexOf gives -1, so the whole string is returned. Input of four characters or
         * fewer returns "", and null throws at length(), outside the try.
         */
        String getfilename(String filename) {
            String fileName1 = "";

            if (filename.length() > 4) {
                try {
                    fileName1 = filename.substring(filename.lastIndexOf('/') + 1);
                } catch (Exception e) {

                }
            }
            return fileName1;

        }

        /**
         * Same split as getfilename but without the length check. A null input throws inside the
         * try and yields "".
         */
        String getfilename1(String name) {
            String fname = "";
            try {
                fname = name.substring(name.lastIndexOf('/') + 1);
            } catch (Exception e) {

            }


            return fname;
        }

        String getfilepath(String path) {
            String filepath = "";
            try {
                filepath = path.substring(0, path.lastIndexOf('/') + 1);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return filepath;
        }

    }

}
