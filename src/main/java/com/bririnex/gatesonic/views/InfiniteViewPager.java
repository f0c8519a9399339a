package com.bririnex.gatesonic.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter: it starts far from the first position, on the first real
 * page, so that pages can be swiped both ways without end.
 */
public class InfiniteViewPager extends ViewPager {

	private static final int START_ROUNDS = 1000;

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof InfinitePagerAdapter) {
			// Example: 5 real pages start at position 5000. That is real page 0, with 5000
			// positions to swipe back through.
			setCurrentItem(((InfinitePagerAdapter) adapter).getRealCount() * START_ROUNDS, false);
		}
	}
}
