/*
 * Supplies two tabs for a status request, details at position 0 and history at 1. Each is built as
 * a new fragment with the same arguments bundle, made once in the constructor.
 */
package com.belmelia.comunidade.listadapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.belmelia.comunidade.fragments.StatusDetailFragment;
import com.belmelia.comunidade.fragments.StatusHistFragment;
import com.belmelia.comunidade.objects.StatusRequestDetail;
import com.belmelia.comunidade.objects.StatusSettings;

public class StatusDetailViewPagerAdapter extends FragmentStatePagerAdapter {
    private final int MAXFRAGMENTCOUNT = 2;
    private Bundle bundle;

    public StatusDetailViewPagerAdapter(@NonNull FragmentManager fm, StatusRequestDetail detail, StatusSettings settings) {
        // Only the visible page reaches the resumed state; the other one stays started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        bundle = getFragmentArguments(detail, settings);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and recreate both pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (position == 1) ? "Histórico" : "Detalhes";
    }

    @Override
    public int getCount() {
        return MAXFRAGMENTCOUNT;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment currentFragment = (position == 1) ? new StatusHistFragment() : new StatusDetailFragment();
        currentFragment.setArguments(bundle);
        return currentFragment;
    }

    private Bundle getFragmentArguments(StatusRequestDetail detail, StatusSettings settings) {
        // The detail and settings go in as JSON strings under the keys requestDetailJson and
        // statusSettingsJson, and the two fragments share this one Bundle.
        String jsondetail = new Gson().toJson(detail);
        String jsonsettings = new Gson().toJson(settings);

        Bundle bundle = new Bundle();
        bundle.putString("requestDetailJson", jsondetail);
        bundle.putString("statusSettingsJson", jsonsettings);
        return bundle;
    }
}
