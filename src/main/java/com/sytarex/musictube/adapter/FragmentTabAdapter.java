/*
 * Serves a fixed list of BaseFragment pages to a view pager: getItem returns the list element at
 * each position and getCount returns the list size.
 */
package com.sytarex.musictube.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sytarex.musictube.viewcode.BaseFragment;

import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;

    /**
     * Keeps the caller's list as given, so getItem and getCount read that same list directly.
     */
    public FragmentTabAdapter(FragmentManager fragmentManager, List<BaseFragment> list) {
        super(fragmentManager);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
