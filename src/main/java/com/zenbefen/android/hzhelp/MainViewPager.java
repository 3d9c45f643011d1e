/*
 * Pager for the main screen whose pages ignore the finger: both touch hooks return false, so a
 * swipe is neither taken from children nor handled here, and pages move only through calls such as
 * setCurrentItem.
 */
package com.zenbefen.android.hzhelp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 主界面的四个标签页，只由底部单选按钮切换，不响应滑动。
 */
public class MainViewPager extends ViewPager {

	private FrameLayout mParentLayout;

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentLayout(FrameLayout parent) {
		mParentLayout = parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves every gesture, swipes included, with the child views under the
		// pager.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false also stops the pager's own drag handling, so no touch sequence can
		// change the page.
		return false;
	}
}
