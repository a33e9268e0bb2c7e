/*
 * Supplies a fixed list of fragments to a view pager and labels each page from a parallel title
 * array, so page i is headed by titles[i].
 */
package com.sytarex.musictube.viewcode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class DetailPagerAdapter extends FragmentStatePagerAdapter{


	/**
	 * Titles follow the order of pages; position 2 is labelled Lyrics.
	 */
	private final String[] titles = { "Related", " Info ", "Lyrics", "Comments"};
	private List<BaseFragment> pages;

	public DetailPagerAdapter(FragmentManager fm, List<BaseFragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) { 
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
