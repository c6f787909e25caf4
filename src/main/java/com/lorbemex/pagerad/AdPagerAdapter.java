/*
 * Supplies the ad pager with one AdFragment per Application, in list order. Each fragment holds
 * the PageAdView so that a tapped ad can advance it. The list must be non-null, and an empty list
 * gives zero pages.
 */
package com.lorbemex.pagerad;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorbemex.moreapp.Application;

import java.util.ArrayList;

public class AdPagerAdapter extends FragmentPagerAdapter {

	ArrayList<Application> application;
	Context context;
	private PageAdView viewPager;
	public AdPagerAdapter(FragmentManager fm, Context context, ArrayList<Application> application, PageAdView viewPager) {
		super(fm);
		this.application = application;
		this.context=context;
		this.viewPager = viewPager;
	}

	@Override
	public Fragment getItem(int position) {
		return new AdFragment(application.get(position), viewPager);
	}

	@Override
	public int getCount() {
		return application.size();
	}

}
