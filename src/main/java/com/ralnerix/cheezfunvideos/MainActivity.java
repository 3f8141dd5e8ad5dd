/*
 * Builds the start screen: a bottom navigation with three items over a frame container, where each
 * pick creates a new fragment for that tab and replaces whatever the container held. The tab
 * listener is set before setCurrentItem(0), so the very first selection already passes through it
 * and fills the container with the Latest fragment.
 */
package com.ralnerix.cheezfunvideos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.ralnerix.cheezfunvideos.fragment.DownloadFragment;
import com.ralnerix.cheezfunvideos.fragment.LatestFragment;
import com.ralnerix.cheezfunvideos.fragment.PopularFragment;

/**
 * The start: a bottom navigation of Latest, Popular and Downloads over the container that shows
 * the picked tab's fragment. Latest shows first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so code without a reference to the activity, such as the tests' pick, can switch
     * tabs; it holds the navigation of the activity created last.
     */
    public static AHBottomNavigation bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        // The order of the items fixes the positions the listener switches on: 0 is Latest, 1 is
        // Popular, 2 is Downloads.
        bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.tab_latest), android.R.drawable.ic_menu_recent_history));
        bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.tab_popular), android.R.drawable.btn_star_big_on));
        bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.tab_downloads), android.R.drawable.ic_menu_save));
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                Fragment fragment;
                switch (position) {
                    case 1:
                        fragment = PopularFragment.newInstance(getString(R.string.tab_popular));
                        break;
                    case 2:
                        fragment = DownloadFragment.newInstance(getString(R.string.tab_downloads));
                        break;
                    // Any position other than 1 or 2, 0 included, gets Latest.
                    default:
                        fragment = LatestFragment.newInstance(getString(R.string.tab_latest));
                        break;
                }
                // Each pick, even of the tab already selected (wasSelected), builds a new fragment
                // and replaces the old one, so the tab starts over from scratch.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                // Returning true lets the navigation mark the picked item as selected.
                return true;
            }
        });
        // Must follow the listener's registration, or this first selection would leave the
        // container empty.
        bottomNavigation.setCurrentItem(0);
    }
}
