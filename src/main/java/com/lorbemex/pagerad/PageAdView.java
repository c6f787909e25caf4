/*
 * Lays out a banner of swipeable ad pages whose height always follows its width at the 376:158
 * ratio. The constructor reads the slideshow attributes and starts a PagerAdDownloader. When the
 * download succeeds, DownloadListener adds a ViewPager fed by AdPagerAdapter and a
 * CirclePageIndicator over its bottom edge. The optional slideshow timer and tapped ads both
 * advance the pager through showNext. Every page scroll records a time that the timer checks, so
 * it doesn't advance while the user is swiping, and detaching the view cancels the timer.
 */
package com.lorbemex.pagerad;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.test.activity.R;
import com.viewpagerindicator.CirclePageIndicator;

public class PageAdView extends RelativeLayout {
	/**
	 * Standard width and height of the pager ad, used for its aspect ratio.
	 */
	public static final int PAGERAD_STANDARD_WIDTH = 376;
	public static final int PAGERAD_STANDARD_HEIGHT = 158;
	public static final int INDICATOR_BOTTOM_MARGINE_DiP = 5;
	float dpi;
	/**
	 * Maximum height the banner can reach
	 */
	public static int MAX_BANNER_HEIGHT;
	/**
	 * These ids go to the pager and indicator built on load. The FragmentPagerAdapter adds its
	 * fragments into the view with the pager's id, so the pager must have one.
	 */
	public static final int ID_PAGER = 1;
	public static final int ID_CIRCULAR_PAGE_INDICATOR = 2;
	PagerAdDownloader pagerAd;
	int adHeight;
	int adWidth;
	AttributeSet attrs;
	int availableWidth, availableHeight;
	//attributes
	private boolean slideshow;
	private int interval = 2000;
	
	/*used for slideshow*/
	private long last_scrolled_time;
	private CountDownTimer slideshowTimer;
	
	ViewPager viewPager;
	CirclePageIndicator circlePageIndicator;
	public PageAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs=attrs;
		dpi = getResources().getDisplayMetrics().density;
		// This field is static, so each new PageAdView overwrites it; for example, a density of 2
		// gives 158 × 2 = 316 px.
		MAX_BANNER_HEIGHT = (int) (PAGERAD_STANDARD_HEIGHT * dpi);
		Log.d("mobAd", "BannerView onCreate dpi " + dpi+" max banner height "+MAX_BANNER_HEIGHT);
		// The request starts at once, and its result arrives through DownloadListener on the main
		// thread.
		pagerAd = new PagerAdDownloader(context, "test" ,new DownloadListener());
		/*read attributes*/
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.PagerAd);
		// The slideshow is off unless the layout turns it on; the interval, in milliseconds, is
		// only read when it is on and defaults to 2000.
		slideshow = a.getBoolean(R.styleable.PagerAd_slideshow, false);
		Log.d("check", "slideshow"+slideshow);
		if(slideshow){
			interval = a.getInteger(R.styleable.PagerAd_interval,interval);
			// The timer runs for 10,000,000 ms, about 2.8 hours, ticking every interval, and does
			// nothing when it finishes. Ticks before the pager exists have no effect, because
			// showNext skips a null pager.
			slideshowTimer = new CountDownTimer(10000000, interval) {
				
				// With the default 2000 ms interval, a tick advances only if the last scroll was
				// at least 1950 ms ago.
				@Override
				public void onTick(long millisUntilFinished) {
					// only advance when the user has not scrolled during the last interval
					if(System.currentTimeMillis()-last_scrolled_time>=interval-50)
						showNext();
					else
						Log.d("check","not changing page");
				}
				
				@Override
				public void onFinish() {
					
				}
			}.start();
		}
		// Recycling hands the TypedArray back, so every attribute must be read before this line.
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//calculate height to be set. its set by knowing ratio of standard height and width.
		int givenWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The height follows the width at the standard ratio, whatever height was offered; for
		// example, 1080 px wide gives 1080 × 158 / 376 = 453.8, cut to 453 px.
		int height = (int) ((givenWidth *PAGERAD_STANDARD_HEIGHT)/ (float)PAGERAD_STANDARD_WIDTH);
		this.setMeasuredDimension(givenWidth, height);
		Log.d("pager"," onMeasure "+givenWidth+" , "+height);
		if(viewPager!=null){
			// The pager's params are set before super measures the children, so the pager is
			// measured in the same box.
			LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
			params.height = height;
			params.width = givenWidth;
		}
		// EXACTLY specs make RelativeLayout size itself and its children to the computed box.
		super.onMeasure(MeasureSpec.makeMeasureSpec(givenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
	 void showNext(){
		if(viewPager!=null) {
			// This counts the adapter's pages when there is an adapter, and otherwise the pager's
			// child views.
			int total = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : viewPager.getChildCount();
			int x = viewPager.getCurrentItem()+1;
			// Moving past the last page wraps to the first: on page 2 of 3, x becomes 3 and is
			// reset to 0, and with no pages x is also reset to 0.
			if(x<0||x>=total){
				x = 0;
			}
			Log.d("mobAd", "showNExt "+x+" ci "+viewPager.getCurrentItem()+" total "+total);
			try {
			// Any exception from changing the page is printed and swallowed, so a timer tick or a
			// click does not crash.
			viewPager.setCurrentItem(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		availableWidth = Math.abs(r - l);
		availableHeight = Math.abs(b - t);
		// the pager fills the box, the indicator sits over its bottom, as their LayoutParams say
		super.onLayout(changed, l, t, r, b);
	}
	 @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Until the ads load, the view asks for the standard height at screen density, for example
		// 316 px at a density of 2.
		getLayoutParams().height = (int)(dpi*PAGERAD_STANDARD_HEIGHT);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the slideshow ends with the screen
		if(slideshowTimer!=null)
			slideshowTimer.cancel();
	}
	class DownloadListener implements PagerAdLoadListener{

		@Override
		public void onLoadComplete(PagerAdInfo pagerAdInfo) {
			Log.d("mobAd", "PagerAdLoadListener onLoadComplete no. of apps "+pagerAdInfo.getApps().size());
			// The context must be a FragmentActivity, since the adapter needs its support
			// FragmentManager; otherwise this cast throws.
			AdPagerAdapter adapter = new  AdPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), PageAdView.this.getContext(),pagerAdInfo.getApps(), PageAdView.this);
			// The pager and indicator are built only on the first successful load.
			if(viewPager==null){
			viewPager = new ViewPager(getContext());
			viewPager.setId(ID_PAGER);
			viewPager.setAdapter(adapter);
			ViewPager.OnPageChangeListener scrollListener = new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					Log.d("check", "onPageScrolled "+arg0+" "+arg2);
					// Every scroll refreshes the time the slideshow checks, whether the user
					// swiped or showNext moved the page, because the indicator forwards all of
					// them.
					last_scrolled_time  = System.currentTimeMillis();
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			};
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(viewPager,layoutParams);
			circlePageIndicator = new CirclePageIndicator(getContext());
			circlePageIndicator.setId(ID_CIRCULAR_PAGE_INDICATOR);
			circlePageIndicator.setViewPager(viewPager);
			// the indicator takes the pager's listener and hands its events on to this one
			circlePageIndicator.setOnPageChangeListener(scrollListener);
			layoutParams= new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The 5 dp margin is converted to pixels for the current screen, for example 10 px at
			// a density of 2.
			layoutParams.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_BOTTOM_MARGINE_DiP, getContext().getResources().getDisplayMetrics()));
			circlePageIndicator.setLayoutParams(layoutParams);
			PageAdView.this.addView(circlePageIndicator);
			// This replaces the fixed height set on attach; onMeasure still derives the height
			// from the width.
			getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			}
		}

		@Override
		public void onLoadError(Exception e) {
			
		}
		
	}
}
