/*
 * Lets the user page through saved drawings in the app-named folder on external storage and share,
 * delete or edit the one shown. Files are sorted and shown in reverse, so page p shows
 * files[length-1-p], and every button works out its file from the pager's current item with that
 * formula. Deleting lists the folder again and swaps the adapter's array. The adapter's
 * POSITION_NONE answer then makes the pager rebuild each page, whose fragment takes the activity's
 * adapter to find its file and loads it through the shared PhotoActivity image loader.
 */
package com.weldetra.draw.paint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Arrays;

public class WorkActivity extends WrapperActivity {

	ViewPager pager;
	FilePagerAdapter adapter;
	File[] files;
	int screenWidth,screenHeight;
	CirclePageIndicator pageIndicator;
	String folderPath;
	String currentPath;

	public static String EXTRA_IS_EDIT="is_edit_true";
	public static String EXTRA_EDIT_PATH="edit_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_layout);

		loadBannerAd();

		// Page to open first. The default 0 is the last file in sort order.
		int pos=getIntent().getIntExtra(PhotoActivity.PAGE_EXTRA, 0);

		pager=(ViewPager)findViewById(R.id.pager);

		Button share,delete,edit;

		share=(Button)findViewById(R.id.share);
		delete=(Button)findViewById(R.id.delete);
		edit=(Button)findViewById(R.id.edit);

		share.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
		edit.setOnClickListener(clickListener);

		DisplayMetrics metrics=new DisplayMetrics();
		WorkActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth=metrics.widthPixels;
		screenHeight=metrics.heightPixels;

		folderPath=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+getResources().getString(R.string.app_name)
				+File.separator;
		File folder=new File(folderPath);

		// The adapter, the indicator and currentPath are set only when the folder has files.
		if(folder.listFiles().length>0){
			files=folder.listFiles();
			// Sorting fixes the order that page indexes map to; the delete handler sorts again so
			// the indexes keep the same meaning.
			Arrays.sort(files);
			adapter=new FilePagerAdapter(WorkActivity.this, getSupportFragmentManager(),files,screenWidth,screenHeight,pager);
			pager.setAdapter(adapter);
			// Starts as the file for page 0, the last in sort order; with 5 files this is
			// files[4].
			currentPath=adapter.files[adapter.files.length-1].getAbsolutePath();

			pageIndicator=(CirclePageIndicator)findViewById(R.id.pager_indicator);
			pageIndicator.setViewPager(pager);
			pager.setCurrentItem(pos);

		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageIndicator.onPageSelected(position);

				// pages list the files in reverse order
				currentPath=adapter.files[adapter.files.length-1-pager.getCurrentItem()].getAbsolutePath();
				Log.i("filepath", "filepath is "+currentPath);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				pageIndicator.onPageScrolled(arg0, arg1, arg2);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				pageIndicator.onPageScrollStateChanged(arg0);
			}
		});
	}

	static final class FilePagerAdapter  extends FragmentStatePagerAdapter
	{

		Context context;
		File[] files;
		int width,height;
		ViewPager pager;

		public FilePagerAdapter(Context context,FragmentManager fm,File[] files,int width,int height,ViewPager pager) {
			super(fm);
			this.context=context;
			this.files=files;
			this.width=width;
			this.height=height;
			this.pager=pager;

		}

		final void updateFiles(File[] files)
		{
			this.files=files;
			this.notifyDataSetChanged();
			pager.invalidate();
		}

		@Override
		public int getCount() {

			return files.length;
		}

		// makes the pager rebuild every page after the file list changes
		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}

		public static final class PageFragment  extends Fragment
		{
			int position;
			FilePagerAdapter adapter;
			ViewPager pager;

			public PageFragment(int position, FilePagerAdapter adapter,
					ViewPager pager) {
				super();
				this.adapter = adapter;
				this.position = position;
				this.pager = pager;
				// kept for the copy the system makes when it rebuilds the screen
				Bundle arguments=new Bundle();
				arguments.putInt("position", position);
				setArguments(arguments);
			}

			public PageFragment() {
			}

			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				// a rebuilt copy takes the adapter of the rebuilt screen
				adapter=((WorkActivity)getActivity()).adapter;
				// Takes the position from the arguments, so a rebuilt fragment shows the same
				// page; with 5 files, position 1 loads files[3].
				position=getArguments().getInt("position");
				File[] files=adapter.files;
				View view=inflater.inflate(R.layout.item, container,false);
				ImageView image=(ImageView)view.findViewById(R.id.current_image);

				// The scaled-file mode shrinks the image against the screen width. The cache key
				// is the absolute path, so going back to a page reuses the decoded bitmap.
				PhotoActivity.imageLoader.loadBitmap(files[files.length-1-position].getAbsolutePath(), image,adapter.context,adapter.width,
						(int)(adapter.height*0.8f),ImageLoader2.MODE_FILE_SCALED);

				return view;
			}

		}

		@Override
		public Fragment getItem(int pos) {
			// Builds a new fragment on each call; the state pager adapter keeps or restores these
			// by position.
			return new PageFragment(pos,this, pager);
		}

	}

	final void shareCurrentImage()
	{
		Intent share=new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/*");

		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentPath)));
		share.putExtra(Intent.EXTRA_SUBJECT, ""+getResources().getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(share, "Choose"));
	}



	View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch(v.getId())
			{
				case R.id.share:
					// the file on the visible page, as delete and edit take it
					currentPath=adapter.files[adapter.files.length-1-pager.getCurrentItem()].getAbsolutePath();
					shareCurrentImage();
					break;
				case R.id.delete:
				{
					// Deletes the visible page's file, then lists the folder again.
					File file=new File(adapter.files[adapter.files.length-1-pager.getCurrentItem()].getAbsolutePath());
					file.delete();
					File folder=new File(folderPath);
					// If files remain, the adapter takes the new array and rebuilds its pages; an
					// empty folder closes the activity with a message.
					if(folder.listFiles().length>0){
						files=folder.listFiles();
						Arrays.sort(files);
						adapter.updateFiles(files);
					}
					else
					{
						finish();
						Toast.makeText(WorkActivity.this, "No work Available", Toast.LENGTH_LONG).show();
					}
				}
					break;
				case R.id.edit:
				{
					// Closes this screen and opens MainActivity with the edit flag and the visible
					// file's path. CLEAR_TOP brings an existing MainActivity in the task to the
					// front and clears the activities above it.
					finish();
					Intent intent=new Intent(WorkActivity.this,MainActivity.class);
					intent.putExtra(WorkActivity.EXTRA_IS_EDIT, true);
					intent.putExtra(WorkActivity.EXTRA_EDIT_PATH,adapter.files[adapter.files.length-1-pager.getCurrentItem()].getAbsolutePath());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			}
		}
	};


}
