/*
 * Shows one of three help images as a pager page, picked by a position kept in the fragment's
 * arguments so the page survives the system rebuilding the fragment.
 */
package com.weldetra.draw.paint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class HelpPageFragment extends Fragment {
	
	int position;
	int helpImages[]={R.drawable.help1,R.drawable.help2,R.drawable.help3};

	public HelpPageFragment(int position)
	{
		super();
		this.position=position;
		// kept for the copy the system makes when it rebuilds the screen
		Bundle arguments=new Bundle();
		arguments.putInt("position", position);
		setArguments(arguments);
	}

	public HelpPageFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// Reads the position back from the arguments rather than the field, which only the
		// one-argument constructor sets. It must be 0 to 2 to index helpImages.
		position=getArguments().getInt("position");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.imagelayout, container, false);
		ImageView imagev=(ImageView)view.findViewById(R.id.image_view);
		imagev.setBackgroundResource(helpImages[position]);
		return view;
	}



}
