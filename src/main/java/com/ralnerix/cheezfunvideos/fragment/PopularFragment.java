/*
 * Shows a single-column list of popular video entries, loaded page by page from one fixed JSON
 * endpoint into a list that the adapter also holds. onCreateView resets the URLs, sets up
 * scrolling and refresh, and sends the first request. Later pages are requested from the scroll
 * listener while the last response's counters say rows remain. serverRequest and its callback
 * share the list, the paging counters, the current URL and the refresh flag, and a response whose
 * URL no longer matches the field is ignored.
 */
package com.ralnerix.cheezfunvideos.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnerix.cheezfunvideos.MainActivity;
import com.ralnerix.cheezfunvideos.R;
import com.ralnerix.cheezfunvideos.adapter.VideoListAdapter;
import com.ralnerix.cheezfunvideos.model.ModelVideoList;
import com.ralnerix.cheezfunvideos.support.EndlessRecyclerOnScrollListener;
import com.ralnerix.cheezfunvideos.support.Helper;
import com.ralnerix.cheezfunvideos.support.RequestHandlerUpdate4;
import com.ralnerix.cheezfunvideos.support.RequestListener4;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private RecyclerView popular_recycler_view;
    /**
     * Rows shown by the list, held by the adapter as the same instance; a trailing null marks a
     * next-page request in progress until its response removes it.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Counters from the last response: the page returned, the total row count and the page size.
     * Starting at 0 keeps onLoadMore idle until the first response fills them.
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;
    /**
     * Endpoint without a page parameter; next-page URLs are built by appending to it.
     */
    private String fixUrl = "http://statusvideos.example/api/api.php?req=popularstatus";
    /**
     * Latest requested URL, compared in the callback to spot stale responses.
     */
    private String URL = "http://statusvideos.example/api/api.php?req=popularstatus";
    private SwipeRefreshLayout swipeRefreshLayout;
    private VideoListAdapter videoListAdapter;
    /**
     * Keeps serverRequest from appending a placeholder during a pull-to-refresh; reset when a
     * response lands on an empty list.
     */
    private boolean isPullRefresh = false;
    RelativeLayout rel_screen_loder;
    FloatingActionButton fabGoToToppopular;

    /**
     * Factory that puts the tag name in the arguments bundle, which the framework keeps when it
     * recreates the fragment through the empty constructor.
     */
    public static PopularFragment newInstance(String tagName) {

        PopularFragment fragment = new PopularFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, tagName);
        fragment.setArguments(args);
        return fragment;
    }

    public PopularFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);

        // Reset each time the view is built, so a rebuilt view starts again from the first page.
        fixUrl = "http://statusvideos.example/api/api.php?req=popularstatus";
        URL = "http://statusvideos.example/api/api.php?req=popularstatus";
        popular_recycler_view = (RecyclerView) rootView.findViewById(R.id.popular_recycler_view);
        popular_recycler_view.setHasFixedSize(false);
        // Single column; the manager is shared with the endless-scroll listener and the go-to-top
        // scroller.
        mLayoutManager = new LinearLayoutManager(getActivity());
        popular_recycler_view.setLayoutManager(mLayoutManager);
        videoListAdapter = new VideoListAdapter(getActivity(), modelVideoListList);
        popular_recycler_view.setAdapter(videoListAdapter);
        fabGoToToppopular = (FloatingActionButton) rootView.findViewById(R.id.fabGoToToppopular);
        fabGoToToppopular.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs after layout so the spinner starts hidden; the first load uses the full-screen
        // loader instead.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // Scrolls so item 0 sits at the top edge; asking for the snap preference also hides the
        // button, since the list is heading to the top.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                fabGoToToppopular.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        fabGoToToppopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings back the bottom navigation through MainActivity's static field before
                // starting the scroll.
                MainActivity.bottomNavigation.restoreBottomNavigation(true);
                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

        popular_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Stops once the pages seen cover the total. With total_rec 30 and limit 10, after
                // page 2 the test is 30 > 20, so page 3 is requested. After page 3 it is 30 > 30,
                // which is false.
                if (total_rec > limit * page) {
                    // Reassigned before the call so the response passes the URL match in the
                    // callback.
                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }
            @Override
            public void onFirstVisibleItem(int pos) {
                // The button shows when the first visible row is at position 3 or later, and hides
                // above that.
                if (pos>=3){
                    fabGoToToppopular.setVisibility(View.VISIBLE);
                    }else
                    fabGoToToppopular.setVisibility(View.GONE);
            }
        });

        // An empty list makes serverRequest show the full-screen loader rather than a placeholder;
        // the list field outlives a rebuilt view.
        modelVideoListList.clear();
        serverRequest(URL);
        videoListAdapter.notifyDataSetChanged();
        return rootView;
    }




    /**
     * Requests one page through the shared request handler and appends its parsed rows. Nothing is
     * sent for an empty URL or when the helper reports no network. The parameter hides the field
     * of the same name, and the callback compares them.
     */
    public void serverRequest(String URL) {
        if (URL != "") {
            Helper.getInstance().customeLog("Restorent", URL);
            if (Helper.getInstance().isNetworkAvailable(getActivity())) {
                // First page: show the full-screen loader. Later page: append a null placeholder,
                // unless a pull-to-refresh is running.
                if (modelVideoListList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    rel_screen_loder.setVisibility(View.VISIBLE);
                } else {
                    if (!isPullRefresh) {
                        modelVideoListList.add(null);
                    }
                }
                videoListAdapter.notifyDataSetChanged();

                RequestHandlerUpdate4 handler = RequestHandlerUpdate4.getInstance();
                handler.makeRequest(URL, new RequestListener4() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // A refresh since this request asked for another URL: its rows would mix
                        // with the new first page, so the stale response is dropped.
                        if (!URL.equals(PopularFragment.this.URL)) {
                            return;
                        }
                        // Matches the step before the request: hide the loader and clear the
                        // refresh flag on a first page, or remove the trailing placeholder before
                        // appending.
                        if (modelVideoListList.size() == 0) {
                            isPullRefresh = false;
                            swipeRefreshLayout.setRefreshing(false);
                            rel_screen_loder.setVisibility(View.GONE);
                        } else {
                            modelVideoListList.remove(modelVideoListList.size() - 1);
                        }
                        Helper.getInstance().customeLog("Res ", response.toString());
                        if (!response.toString().equals("")) {
                            JSONObject obj;
                            try {
                                obj = new JSONObject(response);
                                // Counters are read first; a missing one throws JSONException and
                                // the catch below skips the whole response, rows included.
                                page = Integer.parseInt(obj.getString("page"));
                                total_rec = Integer.parseInt(obj.getString("total_rec"));
                                limit = Integer.parseInt(obj.getString("limit"));

                                if (obj.has("data")) {
                                    JSONArray dataArray = new JSONArray();
                                    if (obj.has("data")) {
                                        dataArray = obj.getJSONArray("data");
                                    }
                                    // Rows are appended only after every entry parses, so one bad
                                    // entry drops the page instead of adding part of it.
                                    ArrayList<ModelVideoList> tempData = new ArrayList<>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        ModelVideoList modelVideoList = new ModelVideoList();
                                        JSONObject c = dataArray.getJSONObject(i);
                                        // Absent keys leave empty strings, and each value, counts
                                        // included, is stored as text.
                                        String id = "", name = "", imgurl = "", videourl = "", tag = "", downloads = "", view = "", share = "", status = "", datetime = "";

                                        if (c.has("id")) {
                                            id = c.getString("id");
                                        }

                                        if (c.has("name")) {
                                            name = c.getString("name");
                                        }

                                        if (c.has("imgurl")) {
                                            imgurl = c.getString("imgurl");
                                        }

                                        if (c.has("videourl")) {
                                            videourl = c.getString("videourl");
                                        }

                                        if (c.has("tag")) {
                                            tag = c.getString("tag");
                                        }

                                        if (c.has("downloads")) {
                                            downloads = c.getString("downloads");
                                        }
                                        if (c.has("view")) {
                                            view = c.getString("view");
                                        }
                                        if (c.has("share")) {
                                            share = c.getString("share");
                                        }


                                        if (c.has("status")) {
                                            status = c.getString("status");
                                        }


                                        if (c.has("datetime")) {
                                            datetime = c.getString("datetime");
                                        }


                                        modelVideoList.setId(id);
                                        modelVideoList.setName(name);
                                        modelVideoList.setImgurl(imgurl);
                                        modelVideoList.setVideourl(videourl);
                                        modelVideoList.setTag(tag);
                                        modelVideoList.setDownloads(downloads);
                                        modelVideoList.setView(view);
                                        modelVideoList.setShare(share);
                                        modelVideoList.setStatus(status);
                                        modelVideoList.setDatetime(datetime);

                                        tempData.add(modelVideoList);
                                    }
                                    // Appends after the existing rows and refreshes the adapter in
                                    // one step.
                                    modelVideoListList.addAll(tempData);
                                    videoListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isNetworkConnected()) {
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            URL = "http://statusvideos.example/api/api.php?req=popularstatus";
            serverRequest(URL);
            swipeRefreshLayout.setRefreshing(true);
            // Set after the request is sent; the callback clears it when the first page fills the
            // empty list.
            isPullRefresh = true;
        } else {
            // With no connection the rows are still cleared and a short message shows instead.
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * True when the system reports an active network; it uses getActivity(), so the fragment must
     * be attached.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;

    }
}
