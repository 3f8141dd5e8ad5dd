/*
 * Fetches a category list as JSON over HTTP on an AsyncTask and builds one ViewPager page per
 * category, with a fixed "Home" category with id "0" always first. The pager is linked to a
 * TabLayout whose tab titles come from the category names. Each page is a LatestFragmentSub
 * created lazily by the pager adapter. The adapter passes the category id through the shared field
 * catid, which title() sets just before each page is constructed. The fetch runs only when
 * isNetworkConnected reports an active network.
 */
package com.ralnerix.cheezfunvideos.fragment;

import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnerix.cheezfunvideos.R;
import com.ralnerix.cheezfunvideos.adapter.VideoListAdapter;
import com.ralnerix.cheezfunvideos.model.GSCategory;
import com.ralnerix.cheezfunvideos.model.ModelVideoList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Key under which newInstance stores its tag in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private LinearLayoutManager mLayoutManager;
    RelativeLayout rel_screen_loder;
    private RecyclerView latest_recycler_view;
    private ArrayList<ModelVideoList> modelVideoListList = new ArrayList<>();
    private VideoListAdapter videoListAdapter;


    private SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton fabGoToTop;

    private int page = 0;
    private int total_rec = 0;
    private int limit = 0;
    private boolean isPullRefresh = false;
    private String TAG = "LatestFragment";

    YourPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    /**
     * catid and cat_name are written by YourPagerAdapter.title for the page being built.
     * category_id and category_name hold values while the JSON is parsed.
     */
    private String catid, cat_name, category_id, category_name;

    public static LatestFragment newInstance(String tagName) {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, tagName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        rel_screen_loder = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);
        latest_recycler_view = (RecyclerView) rootView.findViewById(R.id.latest_recycler_view);

        mTabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        mPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        latest_recycler_view.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        latest_recycler_view.setLayoutManager(mLayoutManager);
        videoListAdapter = new VideoListAdapter(getActivity(), modelVideoListList);
        latest_recycler_view.setAdapter(videoListAdapter);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        fabGoToTop = (FloatingActionButton) rootView.findViewById(R.id.fabGoToTop);
        fabGoToTop.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Without an active network no request is made and the pager is never given an adapter, so
        // no tabs appear.
        if (isNetworkConnected()) {
            new GetCategoryList().execute();
        }


        return rootView;
    }

    @Override
    public void onRefresh() {

    }


    /**
     * doInBackground returns the raw response body, or null on an I/O error or empty body.
     * onPostExecute then parses that body on the UI thread.
     */
    public class GetCategoryList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String getGroupListUrl = "http://videos.example/api/api.php?req=cactegory";
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(getGroupListUrl);
                Log.e(TAG, "getBrandListUrl : " + getGroupListUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuilder buffer = new StringBuilder();
                // A null return tells onPostExecute to skip building the pager.
                if (inputStream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so one is added back after each line. The JSON
                    // parser ignores the extra whitespace.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                return buffer.toString();
            } catch (IOException e) {
                Log.e(TAG, "getCategoryItemUrl :  " + e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "getCategoryItemUrl Error closing stream " + e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            Log.e(TAG, "GetBrandList response : " + res);
            // The task can finish after the fragment has been detached. Calling
            // getChildFragmentManager on a fragment that is no longer attached throws, so the
            // pager is built only while isAdded is true.
            if (res != null && isAdded()) {

                categoryList = new ArrayList<GSCategory>();
                categoryList.clear();


                try {
                    // "Home" is added before parsing, so it survives a parse failure. If a later
                    // entry fails, the categories parsed before it are kept as well.
                    GSCategory gs = new GSCategory();
                    gs.setCategory_id("0");
                    gs.setCategory_name("Home");
                    categoryList.add(gs);


                    // Expects an object whose "data" array holds objects with "category_id" and
                    // "category_name". A missing key makes getString throw, which ends the loop at
                    // that entry.
                    JSONObject jsonResposeObject = new JSONObject(res.trim());
                    JSONArray jsonArray = jsonResposeObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        category_id = jo.getString("category_id");
                        category_name = jo.getString("category_name");
                        GSCategory gsCategory = new GSCategory();
                        gsCategory.setCategory_id(category_id);
                        gsCategory.setCategory_name(category_name);
                        categoryList.add(gsCategory);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ex...." + e);
                    e.printStackTrace();
                }

                // mAdapter is assigned before setAdapter, which matters because title() reads
                // mAdapter when the pager first asks for pages.
                mAdapter = new YourPagerAdapter(getChildFragmentManager(), categoryList);
                mPager.setAdapter(mAdapter);
                mTabLayout.setTabsFromPagerAdapter(mAdapter);
                mTabLayout.setupWithViewPager(mPager);
                mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
                // Opens on the first page, the fixed "Home" category.
                mPager.setCurrentItem(0);
            }
        }
    }

    private ArrayList<GSCategory> categoryList;

    /**
     * Creates each page's fragment only when the pager asks for it and can destroy off-screen
     * pages while keeping their saved state.
     */
    private class YourPagerAdapter extends FragmentStatePagerAdapter {

        String image;
        List<GSCategory> models;

        public YourPagerAdapter(FragmentManager fm, ArrayList<GSCategory> models) {
            super(fm);
            this.models = models;
        }


        @Override
        public Fragment getItem(int position) {
            // Java evaluates arguments left to right, so title(position) sets catid before the
            // third argument is read. For position 0 this passes "Home" and catid "0".
            return new LatestFragmentSub(title(position), getActivity(), catid);
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return models.get(position).getCategory_name();
        }

        /**
         * Writes the category id and name into the fragment's shared fields as a side effect, then
         * returns the tab title for the same position.
         */
        private String title(int position) {
            catid = models.get(position).getCategory_id();
            cat_name = models.get(position).getCategory_name();
            return mAdapter.getPageTitle(position).toString();
        }
    }


    /**
     * Any non-null active network info counts as connected. getActivity must be non-null, which
     * holds when this is called from onCreateView.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            return true;
        } else {
            return false;
        }
    }
}
