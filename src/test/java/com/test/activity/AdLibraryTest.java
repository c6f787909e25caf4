/*
 * Drives the ad library's views in test activities against the ad server started by AppTest: the
 * banner, the pager ad, the three full-screen types and two aspect-ratio layouts. The served apps
 * are PACKAGES in order, and the tests compare pixels with COLOURS at the same index to tell which
 * app a view shows. The helpers count recorded server requests by path and check market intents.
 */
package com.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbemex.banner.BannerFlipperView;
import com.lorbemex.banner.BannerImageAdView;
import com.lorbemex.banner.BannerView;
import com.lorbemex.pagerad.PageAdView;
import com.viewpagerindicator.CirclePageIndicator;
import com.weldetra.draw.paint.AppTest;

import example.adserver.AdServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdLibraryTest extends AppTest {

	static final String[] PACKAGES = { "com.example.bluesky", "com.example.redrocket", "com.example.greenleaf" };
	static final int[] COLOURS = { 0xFF1E88E5, 0xFFE53935, 0xFF43A047 };

	static int colour(ImageView view) {
		// Reads one pixel near the corner of the view's bitmap. This needs a BitmapDrawable, so it
		// works only once a download has set one.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}

	static void idleFor(long millis) {
		// Moves the main looper's clock forward by millis and runs whatever falls due, so flip and
		// slide timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The market page the activity opened last, and that it is one for the package. */
	static void assertMarketPage(Activity activity, String pkg) {
		Intent market = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Only the part before the first & is compared exactly, since the rest is the referrer;
		// the inhouse marker is checked as a substring.
		assertEquals("market://details?id=" + pkg, market.getDataString().split("&")[0]);
		assertTrue(market.getDataString().contains("utm_content%3Dinhouse"));
	}

	long bannerRequests() {
		// Counts recorded requests whose path is the banner endpoint, whatever their query.
		return adServer.requests.stream().filter(r -> r.startsWith("/promotion/banner.php")).count();
	}

	@Test
	public void bannerFlipsOpensTheMarketAndCyclesItsCacheOfThree() throws Exception {
		TestActivity test = start(TestActivity.class, null);
		click(test, R.id.secondscreen);
		SecondActivity second = start(SecondActivity.class, nextStarted(test));
		BannerView banner = views(second.getWindow().getDecorView(), BannerView.class).get(0);
		for (int ad = 0; ad < 5; ad++) {
			// Five ads over three apps: ad % 3 gives 0, 1, 2, 0, 1, so ads 3 and 4 show the first
			// two apps again.
			final int app = ad % 3;
			Thread.sleep(300); // a busy main thread: both images of the ad are in before it runs
			waitFor(() -> banner.getChildCount() == 1
					&& ((BannerFlipperView) banner.getChildAt(0)).getChildCount() == 2
					&& colour((ImageView) ((BannerFlipperView) banner.getChildAt(0)).getChildAt(0)) == COLOURS[app]);
			// Requests stop at three: for ad 4, min(5, 3) = 3. The fourth and fifth ads therefore
			// make no new banner request.
			assertEquals(Math.min(ad + 1, 3), bannerRequests());
			// A touch-down alone must open the market page of the app whose ad is showing.
			touch(banner, MotionEvent.ACTION_DOWN, 10, 10);
			assertMarketPage(second, PACKAGES[app]);
			if (ad == 0) { // a swipe back flips the ad, and only its touch-down opens the market
				// An up 90 pixels right of the down must leave child 0 showing and start no
				// further activity.
				touch(banner, MotionEvent.ACTION_UP, 100, 10);
				assertEquals(0, ((BannerFlipperView) banner.getChildAt(0)).getDisplayedChild());
				assertNull(nextStarted(second));
			}
		}
		// Left alone, the flipper must change child on its own within 2500 ms; with two children,
		// 1 - shown is the other one.
		idle();
		BannerFlipperView flipper = (BannerFlipperView) banner.getChildAt(0);
		int shown = flipper.getDisplayedChild();
		idleFor(2500);
		assertEquals(1 - shown, flipper.getDisplayedChild());

		BannerImageAdView images = new BannerImageAdView(second); // a new load takes over the flipping
		images.addView(new View(second));
		images.addView(new View(second));
		// With two children, an odd number of flips ends on child 1, so this check fails if both
		// loads keep flipping.
		images.load();
		images.load();
		idle();
		assertEquals(1, images.getDisplayedChild());
	}

	@Test
	public void pageAdPagesTheAppsSlidesAndOpensTheMarket() throws Exception {
		// Built through a controller rather than start, so this same activity can be recreated at
		// the end.
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity test = controller.get();
		PageAdView pageAd = views(test.getWindow().getDecorView(), PageAdView.class).get(0);
		waitFor(() -> views(pageAd, ViewPager.class).size() == 1);
		ViewPager pager = views(pageAd, ViewPager.class).get(0);
		assertEquals(4, pager.getAdapter().getCount());
		ImageView first = views(pager, ImageView.class).get(0);
		waitFor(() -> first.getDrawable() != null);
		assertEquals(COLOURS[0], colour(first));
		idle();
		int slid = pager.getScrollX(); // the slideshow may have moved on: draw the ad on its first page
		pager.scrollTo(0, 0);
		Bitmap shown = screen(pageAd); // the graphic fills the ad, the dots sit over its bottom
		pager.scrollTo(slid, 0);
		// Three quarters across and halfway down lies inside the graphic but clear of the dots,
		// which are centred along the bottom.
		assertEquals(COLOURS[0], shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
		View dots = views(pageAd, CirclePageIndicator.class).get(0);
		// The dots end 5 pixels above the ad's bottom edge, and the midpoint of their left and
		// right edges is the ad's horizontal centre.
		assertEquals(pageAd.getHeight() - 5, dots.getBottom());
		assertEquals(pageAd.getWidth() / 2, (dots.getLeft() + dots.getRight()) / 2);
		// The pager request must carry the developer id that the test activity gives the ad.
		assertTrue(adServer.requests.stream().anyMatch(r -> r.startsWith("/promotion/pagerad.php") && r.contains("developerid=test")));
		// At most 40 steps of 100 ms, so the first slide must come within 4000 ms of looper time.
		for (int step = 0; step < 40 && pager.getCurrentItem() == 0; step++) {
			idleFor(100); // nobody scrolled: the slideshow moves on within its interval
		}
		assertEquals(1, pager.getCurrentItem());
		// The first page's image still opens the first app's market page even though page 1 is
		// current.
		first.performClick();
		assertMarketPage(test, PACKAGES[0]);
		assertEquals(2, pager.getCurrentItem());

		idleFor(2800);
		pager.beginFakeDrag();
		// A 5-pixel fake drag counts as a user scroll, and the page it settles on is the one
		// expected from then on.
		pager.fakeDragBy(-5);
		pager.endFakeDrag();
		int dragged = pager.getCurrentItem();
		idleFor(300); // the slide due now waits: somebody just scrolled
		assertEquals(dragged, pager.getCurrentItem());
		controller.recreate(); // a turn of the screen: the old ad's slideshow ends
		Thread.sleep(3000); // the slideshow's own clock
		idleFor(3000);
		// Neither real time nor looper time may move the old pager off the dragged page once the
		// activity is recreated.
		assertEquals(dragged, pager.getCurrentItem());
	}

	long interstitialRequests(String type) {
		// The & after the type makes the match exact, so one type never also counts a longer type
		// that starts with it.
		return adServer.requests.stream()
				.filter(r -> r.startsWith("/promotion/interstitialad.php") && r.contains("adtype=" + type + "&")).count();
	}

	@Test
	public void eachFullscreenTypeLoadsShowsAndOpensTheMarket() throws Exception {
		TestActivity test = start(TestActivity.class, null);
		// The activity's own full-screen ad must have its answer before the spinner and buttons
		// are used.
		waitFor(() -> test.fullscreenAd.isReady());
		Spinner spinner = (Spinner) test.findViewById(R.id.spinner1);
		String[] types = { "moreapp", "fullscreen", "smartfullscreen" };
		// Starting from the spinner's first entry, the order 1, 2, 0 changes the selection at
		// every step; re-selecting the current entry would not count as a change.
		for (int type : new int[] { 1, 2, 0 }) {
			spinner.setSelection(type);
			idle();
			// The toast names the chosen entry of the ads array.
			assertEquals("You have selected : " + test.getResources().getStringArray(R.array.ads)[type], lastToast());
			long requests = interstitialRequests(types[type]);
			int dialogs = ShadowDialog.getShownDialogs().size();
			click(test, R.id.interstitialbtn);
			waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogs + 1);
			// Each click must send exactly one new request of the chosen type and show exactly one
			// more dialog.
			assertEquals(requests + 1, interstitialRequests(types[type]));
		}
		// The last dialog comes from type 0, moreapp, and must show the first app's graphic.
		Dialog shown = ShadowDialog.getLatestDialog();
		ImageView graphic = views(shown.getWindow().getDecorView(), ImageView.class).get(0);
		waitFor(() -> graphic.getDrawable() != null);
		assertEquals(COLOURS[0], colour(graphic));
		// Tapping the graphic closes the dialog and opens the first app's market page.
		graphic.performClick();
		assertFalse(shown.isShowing());
		assertMarketPage(test, PACKAGES[0]);

		// The more-app button opens a new dialog, not the one just closed.
		click(test, R.id.moreappbtn);
		assertTrue(ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());

		// With the server stopped, the click's request fails: the activity toasts the failure, and
		// the more-app button then opens no dialog.
		AdServer.stop();
		click(test, R.id.interstitialbtn);
		waitFor(() -> "onFailToReceiveInHouseInterstitial()".equals(lastToast()));
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(test, R.id.moreappbtn);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void layoutsMeasureToTheirAspectRatios() {
		CustomRelLayout box = new CustomRelLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		box.measure(View.MeasureSpec.makeMeasureSpec(752, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
		// With at most 752 by 400 available, the box takes the full width and a height of 316, a
		// width-to-height ratio of about 2.38.
		assertEquals(752, box.getMeasuredWidth());
		assertEquals(316, box.getMeasuredHeight());
		box.measure(View.MeasureSpec.makeMeasureSpec(752, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		// When the height limit of 200 binds, the width follows it down to 475, about 200 times
		// the same ratio.
		assertEquals(475, box.getMeasuredWidth());

		CustomLayout square = new CustomLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		TextView child = new TextView(RuntimeEnvironment.getApplication());
		square.addView(child);
		square.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		square.layout(0, 0, square.getMeasuredWidth(), square.getMeasuredHeight());
		// The square takes the smaller side: exactly 400 wide but at most 300 high gives 300 by
		// 300, and the child is laid out to that width.
		assertEquals(300, square.getMeasuredWidth());
		assertEquals(300, square.getMeasuredHeight());
		assertEquals(300, child.getWidth());
	}
}
