/*
 * Shows a two-column grid of video entries for one category, loaded page by page from a JSON list
 * endpoint into one list that the adapter also holds. onCreateView reads the category id from the
 * fragment arguments, builds the base URL and sends the first request. The scroll listener then
 * asks for the next page while the server's counters say rows remain, and pull-to-refresh clears
 * the list and starts again from the base URL. serverRequest and its callback share the list, the
 * paging counters, the current URL and the refresh flag. The URL field also marks the latest
 * request, so a callback whose URL no longer matches it is ignored.
 */
package com.ralnerix.cheezfunvideos.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnerix.cheezfunvideos.MainActivity;
import com.ralnerix.cheezfunvideos.R;
import com.ralnerix.cheezfunvideos.adapter.VideoListAdapter2;
import com.ralnerix.cheezfunvideos.model.GSCategory;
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

/**
 * Silences the lint check on fragments with a non-default constructor; when the framework
 * recreates the fragment it uses the empty constructor and gets its data from the arguments
 * bundle.
 */
@SuppressLint("ValidFragment")
public class LatestFragmentSub extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private RecyclerView latest_recycler_view;
    /**
     * Rows shown by the grid; the adapter is given this same instance, so each change here is
     * followed by notifyDataSetChanged. A null entry at the end stands for a next-page request in
     * progress and is removed when that response arrives.
     */
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    /**
     * Paging counters copied from the last response: page is the page just returned, total_rec the
     * server's row count, limit the rows per page. All start at 0, so onLoadMore sends nothing
     * before the first response (0 > 0 is false).
     */
    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;
    /**
     * Base list URL without a page parameter; rebuilt in onCreateView once the category id is
     * known.
     */
    private String fixUrl = "http://statusvideos.example/api/api.php?req=statuslist";
    /**
     * URL of the latest request sent; the success callback compares its own URL against this to
     * drop responses that a refresh has made stale.
     */
    private String URL = "http://statusvideos.example/api/api.php?req=statuslist";
    private SwipeRefreshLayout swipeRefreshLayout;
    private VideoListAdapter2 videoListAdapter;
    /**
     * True while a pull-to-refresh is running, so serverRequest does not add the trailing null
     * placeholder; cleared when a response arrives on an empty list.
     */
    private boolean isPullRefresh = false;
    private String TAG = "LatestFragment";
    RelativeLayout rel_screen_loder;
    private ArrayList<GSCategory> categoryList;

    private TabLayout mTabLayout;
    private ViewPager mPager;
    FloatingActionButton fabGoToTop;
    private String category_id, category_name;
    Context context;
    private String title;

    public LatestFragmentSub() {
    }

    /**
     * Stores the category id in the arguments bundle as well as in the field, because a fragment
     * recreated through the empty constructor keeps only its arguments; onCreateView reads the id
     * back from the bundle.
     */
    @SuppressLint("ValidFragment")
    public LatestFragmentSub(String title, FragmentActivity activity, String catid) {
        this.title = title;
        this.context = activity;
        category_id = catid;
        Bundle args = new Bundle();
        args.putString("category_id", catid);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latestsub, container, false);

        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);
        // Taken from the arguments rather than the field, so the id is also correct after
        // recreation.
        category_id = getArguments().getString("category_id");


        // An id of "0", ignoring case and surrounding spaces, means no category filter and uses
        // the plain list URL. Any other id is added as a query parameter, so id 7 adds
        // category_id=7.
        if (category_id.trim().equalsIgnoreCase("0")) {
            fixUrl = "http://statusvideos.example/api/api.php?req=statuslist";
            URL = "http://statusvideos.example/api/api.php?req=statuslist";
        } else {
            fixUrl = "http://statusvideos.example/api/api.php?req=statuslist&category_id=" + category_id;
            URL = "http://statusvideos.example/api/api.php?req=statuslist&category_id=" + category_id;
        }

        latest_recycler_view = (RecyclerView) rootView.findViewById(R.id.latest_recycler_view);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        latest_recycler_view.setHasFixedSize(false);
        // Two columns; the same manager is passed to the scroll listener and drives the go-to-top
        // scroll.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        latest_recycler_view.setLayoutManager(mLayoutManager);
        // The adapter holds the shared list itself, so rows added later show after a notify call.
        videoListAdapter = new VideoListAdapter2(getActivity(), modelVideoListList);
        latest_recycler_view.setAdapter(videoListAdapter);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        fabGoToTop = (FloatingActionButton) rootView.findViewById(R.id.fabGoToTop);
        fabGoToTop.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so it runs after layout; the spinner starts hidden because the first load shows
        // the full-screen loader instead.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // Scroller aimed at the top; SNAP_TO_START lines the target item up with the top edge. The
        // override also hides the button whenever the scroller asks for its snap preference.
        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                fabGoToTop.setVisibility(View.GONE);
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        fabGoToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the bottom navigation held statically by MainActivity, then scrolls
                // smoothly to item 0.
                MainActivity.bottomNavigation.restoreBottomNavigation(true);
                smoothScroller.setTargetPosition(0);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

        latest_recycler_view.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Asks for page+1 only while rows remain. With total_rec 45 and limit 20, after
                // page 2 the test is 45 > 40, so page 3 is requested. After page 3 it is 45 > 60,
                // so loading stops.
                if (total_rec > limit * page) {
                    // The field is set before the call so that the callback's stale check accepts
                    // this page's response.
                    URL = fixUrl + "&page=" + (page + 1);
                    serverRequest(URL);
                }
            }

            @Override
            public void onFirstVisibleItem(int pos) {
                // The button appears once the first visible item is at position 3 or later, and
                // hides again above that.
                if (pos >= 3) {
                    fabGoToTop.setVisibility(View.VISIBLE);
                } else
                    fabGoToTop.setVisibility(View.GONE);
            }
        });

        // Emptying the list first makes serverRequest treat this as a first load and show the
        // full-screen loader instead of a placeholder row; the list field is kept when only the
        // view is rebuilt.
        modelVideoListList.clear();
        serverRequest(URL);
        videoListAdapter.notifyDataSetChanged();
        return rootView;
    }


    /**
     * Sends one request for the given URL through the shared request handler and appends the
     * parsed rows to the list. It does nothing when the URL is empty or the helper reports no
     * network. The parameter hides the URL field, and the callback compares the two.
     */
    public void serverRequest(String URL) {
        if (URL != "") {
            Helper.getInstance().customeLog("Restorent", URL);
            if (Helper.getInstance().isNetworkAvailable(getActivity())) {
                // An empty list means a first page, so the full-screen loader shows progress.
                // Otherwise a null placeholder is appended, except during a pull-to-refresh.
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
                        if (!URL.equals(LatestFragmentSub.this.URL)) {
                            return;
                        }
                        // Undoes the step taken before the request. On a first page the loader is
                        // hidden and the refresh flag cleared; otherwise the last entry, the
                        // placeholder, is removed before the new rows are added.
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
                                // The three counters are read before the rows. If one is missing,
                                // getString throws JSONException, parsing stops at that field, and
                                // no rows from this response are added.
                                page = Integer.parseInt(obj.getString("page"));
                                total_rec = Integer.parseInt(obj.getString("total_rec"));
                                limit = Integer.parseInt(obj.getString("limit"));

                                if (obj.has("data")) {
                                    JSONArray dataArray = new JSONArray();
                                    if (obj.has("data")) {
                                        dataArray = obj.getJSONArray("data");
                                    }
                                    // Rows are collected in a separate list and appended only
                                    // after the whole array parses, so a malformed entry drops the
                                    // page instead of adding part of it.
                                    ArrayList<ModelVideoList> tempData = new ArrayList<>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        ModelVideoList modelVideoList = new ModelVideoList();
                                        JSONObject c = dataArray.getJSONObject(i);
                                        // A key missing from an entry leaves that value as an
                                        // empty string; every value, counts included, is kept as a
                                        // string.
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

                                        Log.d("SSSSSSSSSSSS", imgurl + "");
                                    }
                                    // New rows go after the existing ones, so a fresh response
                                    // never replaces earlier pages.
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
            URL = fixUrl;
            serverRequest(URL);
            swipeRefreshLayout.setRefreshing(true);
            // Set after the request is sent; the callback clears it when the first page arrives on
            // the empty list.
            isPullRefresh = true;
        } else {
            // Without a connection the old rows are still removed, leaving an empty grid and a
            // short message.
            modelVideoListList.clear();
            videoListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * True when the system reports any active network. It goes through getActivity(), so the
     * fragment must be attached.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;

    }


}
