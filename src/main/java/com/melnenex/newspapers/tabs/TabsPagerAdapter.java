/*
 * Supplies a view pager with three fixed tabs. The titles list sets both the page count and the
 * tab labels, and each page is a NewspaperTabFragment built from its index, 0 to 2.
 */
package com.melnenex.newspapers.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TabsPagerAdapter extends FragmentPagerAdapter {


	private ArrayList<String> titles = new ArrayList<String>();

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
		titles.add("Favourite");
		titles.add("Newspapers");
		titles.add("Category");
	}

	@Override
	public final Fragment getItem(int index) {
		// The position is passed straight through, so each fragment chooses its content from its
		// index alone.
		return NewspaperTabFragment.newInstance(index);
	}

	@Override
	public final int getCount() {
		return titles.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}
