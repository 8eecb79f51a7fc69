package com.melnenex.newspapers.tabs;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.m;

import java.util.ArrayList;

/**
 * Tab positions follow the order of titles: 0 Favourite, 1 Newspapers, 2 Category. The same index
 * is passed to NewspaperTabFragment.newInstance, so reordering titles changes which fragment sits
 * under each label.
 */
public final class TabsPagerAdapter extends m {


	private ArrayList<String> titles = new ArrayList<String>();

	public TabsPagerAdapter(i fm) {
		super(fm);
		titles.add("Favourite");
		titles.add("Newspapers");
		titles.add("Category");
	}

	@Override
	public final d a(int index) {
		return NewspaperTabFragment.newInstance(index);
	}

	@Override
	public final int b() {
		return titles.size();
	}

	@Override
	public final CharSequence b(int position) {
		return titles.get(position);
	}

}
