/*
 * Reports a huge page count and maps each position back onto the wrapped adapter with modulo. All
 * other calls pass straight through, so the wrapped adapter keeps its own views and saved state.
 * InfiniteViewPager starts at getRealCount() times 1000.
 */
package com.bririnex.gatesonic.views;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a pager adapter so that its pages repeat without end: position p shows page p modulo the
 * real count.
 */
public class InfinitePagerAdapter extends PagerAdapter {

	private PagerAdapter mAdapter;

	public InfinitePagerAdapter(PagerAdapter aAdapter) {
		mAdapter = aAdapter;
	}

	public int getRealCount() {
		return mAdapter.getCount();
	}

	@Override
	public int getCount() {
		// With no real pages the count is 0, so the pager asks for no position and the modulo
		// below never divides by zero.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 real pages, position 3001 gives page 1.
		return mAdapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mAdapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mAdapter.setPrimaryItem(container, position % getRealCount(), object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public Parcelable saveState() {
		return mAdapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		mAdapter.restoreState(state, loader);
	}
}
