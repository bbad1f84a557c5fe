/*
 * Provides three pager pages: a list, a map and a chart fragment. Each page gets an argument
 * Bundle in which the states, requests and settings are serialized to JSON strings with Gson.
 * updateBundle replaces that Bundle. Because getItemPosition returns POSITION_NONE, a later
 * notifyDataSetChanged makes the pager rebuild its pages, and the new pages receive the new data.
 * The tab helpers expect a TabLayout with at least three tabs, and setTabsIcons must run before
 * setTabsIconsColor, which tints the icons set earlier.
 */
package com.belmelia.comunidade.listadapters;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.fragments.StatusChartFragment;
import com.belmelia.comunidade.fragments.StatusListFragment;
import com.belmelia.comunidade.fragments.StatusMapFragment;
import com.belmelia.comunidade.objects.States;
import com.belmelia.comunidade.objects.StatusRequest;
import com.belmelia.comunidade.objects.StatusSettings;

import java.util.List;

public class StatusMainViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the three cases in getItem and the three tabs used by the icon helpers.
     */
    private final int MAXFRAGMENTCOUNT = 3;

    private Bundle bundle;

    public StatusMainViewPagerAdapter(FragmentManager fm, List<States> statesList, List<StatusRequest> requestsList, StatusSettings statusSettings) {
        // With this behavior only the visible page's fragment is resumed, and the other pages stop
        // at the started state.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Bundle that permits data exchange between activity and fragments
        updateBundle(statesList, requestsList, statusSettings);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every existing page as gone on notifyDataSetChanged, so fragments are recreated
        // rather than reused with stale arguments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            // default shares case 0, so any position outside 0 to 2 yields a list fragment.
            default:
            case 0: fragment = new StatusListFragment(); break;
            case 1: fragment = new StatusMapFragment(); break;
            case 2: fragment = new StatusChartFragment(); break;
        }

        // Every fragment created before the next updateBundle receives this same Bundle object.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return MAXFRAGMENTCOUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are empty, so tabs show only the icons set by setTabsIcons.
        return "";
    }

    public void updateBundle(List<States> statesList, List<StatusRequest> requestsList, StatusSettings statusSettings) {
        this.bundle = this.getFragmentBundle(statesList, requestsList, statusSettings);
    }

    /**
     * Each list is serialized whole under a fixed key, and the receiving fragments must read these
     * same keys. A null argument serializes to the string "null".
     */
    public Bundle getFragmentBundle(List<States> statesList, List<StatusRequest> requestsList, StatusSettings statusSettings) {
        String statesJson = new Gson().toJson(statesList);
        String requestsListJson = new Gson().toJson(requestsList);
        String statusSettingsJson = new Gson().toJson(statusSettings);

        Bundle bundle = new Bundle();

        bundle.putString("statesListJson", statesJson);
        bundle.putString("requestListJson", requestsListJson);
        bundle.putString("statusSettingsJson", statusSettingsJson);

        return bundle;
    }

    public void setTabsIcons(TabLayout tabLayout) {
        // The order of tabs 0, 1 and 2 must follow getItem's order of list, map and chart.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_listagem);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_mapa);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_grafico);
    }

    public void setTabsIconsColor(TabLayout tabLayout, int firstIconColor, int secondIconColor, int thirdIconColor) {
        // One caught NullPointerException, from a missing tab or icon, also skips tinting for
        // every later tab in the sequence.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BlendModeColorFilter iconTabColor = new BlendModeColorFilter(firstIconColor, BlendMode.SRC_ATOP);
                BlendModeColorFilter iconTab2Color = new BlendModeColorFilter(secondIconColor, BlendMode.SRC_ATOP);
                BlendModeColorFilter iconTab3Color = new BlendModeColorFilter(thirdIconColor, BlendMode.SRC_ATOP);

                tabLayout.getTabAt(0).getIcon().setColorFilter(iconTabColor);
                tabLayout.getTabAt(1).getIcon().setColorFilter(iconTab2Color);
                tabLayout.getTabAt(2).getIcon().setColorFilter(iconTab3Color);
            } else {
                tabLayout.getTabAt(0).getIcon().setColorFilter(firstIconColor, PorterDuff.Mode.SRC_ATOP);
                tabLayout.getTabAt(1).getIcon().setColorFilter(secondIconColor, PorterDuff.Mode.SRC_ATOP);
                tabLayout.getTabAt(2).getIcon().setColorFilter(thirdIconColor, PorterDuff.Mode.SRC_ATOP);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
