/*
 * Backs the pager with fragments from a caller's list: position i returns list element i, and the
 * page count is the list size. The list is held by reference, not copied, so items added to it
 * later change getCount, and an index past its end throws from get.
 */
package com.zenbefen.android.hzhelp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenbefen.android.library.basehz.BaseFragment;

import java.util.List;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> mList;

	public MainViewPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int i) {
		return mList.get(i);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
