/*
 * Shows one ad page in the ad pager as a fit-centred image, and opens the store listing for the
 * ad's package when it is tapped. The adapter passes in the ad's Application through the
 * two-argument constructor. When the system recreates the fragment through the empty constructor,
 * only the package name and feature url saved by onSaveInstanceState are rebuilt, and the pager
 * reference stays null. After opening the listing, a tap asks the owning PageAdView to move to the
 * next page.
 */
package com.lorbemex.pagerad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbemex.download.ImageLoader;
import com.lorbemex.moreapp.Application;
import com.lorbemex.utility.ServerInteraction;

public class AdFragment extends Fragment {
	private Application application;
	private PageAdView viewPager;
	public AdFragment() {
	}
	public AdFragment(Application application, PageAdView viewPager){
		this.application = application;
		this.viewPager = viewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView iv = new ImageView(getActivity());
		iv.setVisibility(View.VISIBLE);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Log.d("mobAd", "AdFragment getActivity " + getActivity());
		// A null application here means the fragment was recreated by the system, since the
		// adapter passes one in.
		if(application==null&&savedInstanceState!=null) {
			// the copy the system makes when it rebuilds the screen
			application = new Application(savedInstanceState.getString("pkg_name"), savedInstanceState.getString("featureurl"));
		}
		// Without a feature url no image is loaded and no click listener is set, so the page stays
		// blank and does nothing when tapped.
		if(application!=null&&application.getFeaturegraphicUrl() != null) {
			ImageLoader.getLoader(getActivity()).loadImage(application.getFeaturegraphicUrl(), iv);
			// The tag carries the Application into the listener, which reads it back from the
			// clicked view.
			iv.setTag(application);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Application app = (Application)v.getTag();
					if(app != null){
						String pkgName = app.getPkgname();
						if(pkgName != null) {
							// The referrer carries the host package name and
							// ServerInteraction.connectionmode, which PagerAdDownloader sets to 1
							// on wifi or 2 on mobile while it builds its request.
							Uri uri = Uri.parse("market://details?id=" + Uri.encode(pkgName)+"&referrer=utm_source%3Dpager%26utm_medium%3Dappredirect%26utm_term%3D"+getActivity().getPackageName()+"%26utm_content%3Dinhouse%26utm_campaign%3D"+ServerInteraction.connectionmode);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							getActivity().startActivity(intent);
							// For a recreated fragment this is null, so the tap opens the listing
							// without advancing the pager.
							if(viewPager!=null){
								viewPager.showNext();
							}
						}
					}
				}
			});
		}
		return iv;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(application!=null) {
			outState.putString("pkg_name", application.getPkgname());
			outState.putString("featureurl", application.getFeaturegraphicUrl());
		}
	}
	
	
}
