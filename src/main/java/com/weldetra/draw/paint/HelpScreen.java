/*
 * Shows three help pages in a swipeable pager with a dot indicator, full screen and without a
 * title bar.
 */
package com.weldetra.draw.paint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.viewpagerindicator.CirclePageIndicator;

public class HelpScreen extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help_layout);

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		Log.i("tag", "pager is null " + pager);
		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The pager gets its adapter before the indicator is bound to it.
		pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
		indicator.setViewPager(pager);

	}

	/**
	 * Builds its three fragments once, together with the adapter; getItem returns the same
	 * instance for a position every time, and any position other than 0, 1 or 2 gives null.
	 * getCount must stay in step with the switch.
	 */
	final class HelpPagerAdapter extends FragmentPagerAdapter {
		HelpPageFragment pageOne = new HelpPageFragment(0);
		HelpPageFragment pageTwo = new HelpPageFragment(1);
		HelpPageFragment pageThree = new HelpPageFragment(2);

		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = pageOne;
				break;
			case 1:
				fragment = pageTwo;
				break;
			case 2:
				fragment = pageThree;
				break;
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			return 3;
		}
	}

}
