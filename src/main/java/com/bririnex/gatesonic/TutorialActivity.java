/*
 * Shows a six-page image tutorial in an endlessly scrolling pager that advances itself every five
 * seconds, with Skip opening the main activity and Next moving one page at once. A single Runnable
 * posted on mPagerHandler does each automatic step. Selecting a page restarts its countdown,
 * onResume starts it and onPause removes it. Touching the pager sets isPagerMoved, which makes the
 * Runnable stop advancing and stop rescheduling itself, except for the one step the Next button
 * forces through isNextButton. Each page is a fragment made by a state pager adapter that shows
 * the drawable at its position.
 */
package com.bririnex.gatesonic;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bririnex.gatesonic.views.InfinitePagerAdapter;
import com.bririnex.gatesonic.views.InfiniteViewPager;
import com.bririnex.phonetools.Log;

public class TutorialActivity extends FragmentActivity {

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler mPagerHandler;
	private static final long ANIM_VIEWPAGER_DELAY = 5000;

	/**
	 * Set by the touch listener on every action except ACTION_CANCEL; while true,
	 * mAnimateViewPager neither advances nor reposts itself.
	 */
	private boolean isPagerMoved = false;
	/**
	 * One-shot override set by Next and cleared by mAnimateViewPager after it advances.
	 */
	private boolean isNextButton = false;

	/**
	 * Page count reported by the adapter; it must not exceed mTutoResIds.length, because each page
	 * indexes that array by its position.
	 */
	static final int NUM_ITEMS = 6;
	/**
	 * Written by each TutorialPageFragment.onCreate, so it holds the number of the most recently
	 * created page.
	 */
	static int mNum = 0;

	static int[] mTutoResIds = { R.drawable.tuto_page_01, R.drawable.tuto_page_02, R.drawable.tuto_page_03,
			R.drawable.tuto_page_04, R.drawable.tuto_page_05, R.drawable.tuto_page_06 };

	TutorialPagerAdapter mTutorialPagerAdapter;
	InfiniteViewPager myInfiniteViewPager;

	int mCurrentPage;

	public TutorialActivity() {
		super();
		mPagerHandler = new Handler();
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		mTutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());

		// Wraps the tutorial pages so the pager can scroll endlessly
		PagerAdapter pagerAdapter = new InfinitePagerAdapter(mTutorialPagerAdapter);

		myInfiniteViewPager = (InfiniteViewPager) findViewById(R.id.pager);

		myInfiniteViewPager.setAdapter(pagerAdapter);
		myInfiniteViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Removing before posting keeps one pending step, and the five-second countdown
				// restarts whenever a page is selected, whether by a swipe or by the Runnable.
				mPagerHandler.removeCallbacks(mAnimateViewPager);
				mPagerHandler.postDelayed(mAnimateViewPager, ANIM_VIEWPAGER_DELAY);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		myInfiniteViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every action except ACTION_CANCEL marks the pager as moved, so any touch stops
				// auto-advance; only a cancelled gesture clears the flag.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isPagerMoved = true;
					break;

				case MotionEvent.ACTION_DOWN:
					isPagerMoved = true;
					break;

				case MotionEvent.ACTION_MOVE:
					isPagerMoved = true;
					break;

				case MotionEvent.ACTION_CANCEL:
					isPagerMoved = false;
					break;

				case MotionEvent.ACTION_SCROLL:
					isPagerMoved = true;
					break;

				default:
					isPagerMoved = true;
					break;
				}
				// Returning false leaves the event unconsumed, so the pager still handles the
				// swipe.
				return false;
			}
		});

		Typeface mFontRegularType = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FONT_REGULAR));

		Button skipButton = (Button) findViewById(R.id.skipBtn);
		Button nextButton = (Button) findViewById(R.id.nextBtn);
		skipButton.setTypeface(mFontRegularType);
		nextButton.setTypeface(mFontRegularType);

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMainActivity();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isNextButton = true;

				// Posted without delay, so the page changes on the next looper pass instead of
				// after five seconds.
				mPagerHandler.post(mAnimateViewPager);

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();

		// Removing pending steps stops auto-advance while the activity is not in the foreground.
		stopPagerAutoAnimation();

	}

	@Override
	public void onResume() {
		super.onResume();

		// onCreate schedules nothing itself; auto-advance starts here, one full delay after each
		// resume.
		mPagerHandler.postDelayed(mAnimateViewPager, ANIM_VIEWPAGER_DELAY);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	Runnable mAnimateViewPager = new Runnable() {
		@Override
		public void run() {
			// Advances one page with smooth scrolling. The repost sits inside the condition, so
			// after a touch the chain ends until a page selection or onResume posts it again.
			if (!isPagerMoved || isNextButton) {
				myInfiniteViewPager.setCurrentItem(myInfiniteViewPager.getCurrentItem() + 1, true);
				mPagerHandler.postDelayed(this, ANIM_VIEWPAGER_DELAY);
				isNextButton = false;
			}
		}
	};

	private void stopPagerAutoAnimation() {
		if (mPagerHandler != null) {
			mPagerHandler.removeCallbacks(mAnimateViewPager);
		}
	}

	private void startMainActivity() {
		Log.d("******STARTING MAIN ACTIVITY******");
		// finish() afterwards removes the tutorial from the back stack, so Back from the main
		// activity does not return here.
		Intent intent = new Intent(this.getApplicationContext(), GateSonicMainActivity.class);
		startActivity(intent);

		finish();
	}

	public static class TutorialPageFragment extends Fragment {
		int mNum;

		/**
		 * Create a new instance of TutorialPageFragment, providing "num" as an argument.
		 */
		static TutorialPageFragment newInstance(int num) {
			// The page number travels in the arguments bundle, which the framework restores if it
			// recreates the fragment.
			TutorialPageFragment f = new TutorialPageFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Defaults to page 1 when no arguments were set.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;

			TutorialActivity.mNum = mNum;
		}

		/**
		 * The Fragment's UI is a single image showing the tutorial page for its instance number.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.tuto_page, container, false);

			ImageView tutoPageImg = (ImageView) v.findViewById(R.id.tutoPageImg);
			// mNum picks the drawable; a value outside 0..5 throws ArrayIndexOutOfBoundsException.
			tutoPageImg.setImageDrawable(getResources().getDrawable(mTutoResIds[mNum]));

			return v;
		}
	}

	/**
	 * The state adapter may destroy off-screen fragments and recreate them through getItem, which
	 * builds a new fragment for each position from 0 to NUM_ITEMS - 1.
	 */
	public static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		public TutorialPagerAdapter(FragmentManager _fm) {
			super(_fm);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			return TutorialPageFragment.newInstance(position);
		}
	}

}
