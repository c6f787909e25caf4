/*
 * Tests the welcome screen and the ads across the app: the buttons that open the other screens,
 * the three-page help screen, the more-apps dialog, the banners and their fallback unit, the icon
 * ad and the splash screen's full-screen ad. Ads come from the test AdServer, and stopping it
 * makes the more-apps button fall back to the Facebook dialog. Colours are read at (5, 5) of a
 * bitmap drawable and compared with the known colour of the first advertised app or of each help
 * page. The last test also marks the app's process as in the background, and then the welcome
 * screen starts nothing.
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import example.adserver.AdServer;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeTest extends AppTest {

	/**
	 * The colour expected in the first advertised app's graphic, both in the more-apps dialog and
	 * in the icon ad.
	 */
	static final int FIRST_APP_COLOUR = 0xFF1E88E5;

	static int colour(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(5, 5);
	}

	@Test
	public void buttonsOpenTheirScreens() {
		Welcome welcome = start(Welcome.class, null);
		idle();
		// Welcome starts a screen by itself once idle, the splash screen in the last test, so that
		// intent is taken first and set aside.
		nextStarted(welcome);
		click(welcome, R.id.startbutton);
		Intent drawing = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), drawing.getComponent().getClassName());
		// Start must not set GALLERY_CALL, read with a false default, while the gallery button
		// sets it true.
		assertFalse(drawing.getBooleanExtra(Welcome.GALLERY_CALL, false));
		click(welcome, R.id.gallerybutton);
		assertTrue(nextStarted(welcome).getBooleanExtra(Welcome.GALLERY_CALL, false));
		click(welcome, R.id.instruction);
		assertEquals(HelpScreen.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void helpShowsThreePagesWithAnIndicator() {
		ActivityController<HelpScreen> controller = Robolectric.buildActivity(HelpScreen.class).setup();
		HelpScreen help = controller.get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The background colour each help page's image must have, in page order.
		int[] colours = { 0xFF3949AB, 0xFF00897B, 0xFFF4511E };
		float circleX = -1;
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			idle();
			ImageView image = (ImageView) ((HelpPageFragment) ((HelpScreen.HelpPagerAdapter) pager.getAdapter())
					.getItem(page)).getView().findViewById(R.id.image_view);
			assertEquals(colours[page], colour(image.getBackground()));
			float x = filledCircleX(help.findViewById(R.id.indicator));
			// The indicator's filled circle must move right as each page is shown.
			assertTrue(x > circleX);
			circleX = x;
		}
		controller.recreate(); // a turn of the screen rebuilds the pages where they were
		// The loop left the pager on its last page, so no image in the rebuilt pager may have the
		// first page's colour.
		for (ImageView image : views(controller.get().findViewById(R.id.pager), ImageView.class)) {
			assertNotEquals(colours[0], colour(image.getBackground()));
		}
	}

	@Test
	public void moreShowsTheInHouseAdElseTheFacebookOneElseNothing() throws Exception {
		AdServer.stop();
		Welcome welcome = start(Welcome.class, null);
		idle();
		welcome.findViewById(R.id.moreapps).performClick();
		Dialog facebook = ShadowDialog.getLatestDialog();
		// With the ad server stopped the button opens the Facebook dialog, and a second click
		// shows that same dialog, not a new one.
		assertTrue(facebook.isShowing());
		welcome.findViewById(R.id.moreapps).performClick();
		assertSame(facebook, ShadowDialog.getLatestDialog());

		AdServer.start();
		Welcome second = start(Welcome.class, null);
		// With the server running, the in-house full-screen ad must be ready before the button is
		// pressed, and its first image then shows the first app's colour.
		waitFor(() -> second.fullscreenAd.isReady());
		click(second, R.id.moreapps);
		ImageView graphic = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0);
		waitFor(() -> graphic.getDrawable() != null);
		assertEquals(FIRST_APP_COLOUR, colour(graphic.getDrawable()));
	}

	@Test
	public void bannersFallBackToTheOtherUnitAndListsLoadTheirs() {
		Activity[] screens = { start(Welcome.class, null),
				start(OutputScreen.class, finishDrawing(start(MainActivity.class, null))) };
		for (Activity screen : screens) {
			ViewGroup container = (ViewGroup) screen.findViewById(R.id.adView);
			PublisherAdView banner = (PublisherAdView) container.getChildAt(0);
			assertEquals("YOUR_BANNER_AD_UNIT_ID", banner.getAdUnitId());
			// After load failure code 3 the container still holds one banner, now using the
			// fallback unit.
			banner.getAdListener().onAdFailedToLoad(3);
			assertEquals(1, container.getChildCount());
			assertEquals("YOUR_FALLBACK_BANNER_AD_UNIT_ID", ((PublisherAdView) container.getChildAt(0)).getAdUnitId());
		}
		// Saving puts a file in the folder, and after that the grid's and the pager's banners must
		// be loaded.
		click(screens[1], R.id.save);
		for (Activity list : new Activity[] { start(PhotoActivity.class, null), start(WorkActivity.class, null) }) {
			assertTrue(((PublisherAdView) list.findViewById(R.id.adViewbanner)).isLoaded());
		}
	}

	@Test
	public void iconAdShowsTheFirstAppAndOpensItsMarketPage() throws Exception {
		Welcome welcome = start(Welcome.class, null);
		ImageView icon = (ImageView) welcome.findViewById(R.id.iconad);
		waitFor(() -> icon.getDrawable() != null);
		assertEquals(FIRST_APP_COLOUR, colour(icon.getDrawable()));
		icon.performClick();
		Intent market = nextStarted(welcome);
		// The click may start an intent with a component first; the market link is then the next
		// one started.
		if (market.getComponent() != null) {
			market = nextStarted(welcome);
		}
		assertEquals("market", market.getData().getScheme());
		// The market link names the first app's package in its id query parameter.
		assertEquals("com.example.bluesky", market.getData().getQueryParameter("id"));
	}

	@Test
	public void facebookInterstitialLoadedInTheForegroundOpensSplashScreen() {
		Welcome welcome = start(Welcome.class, null);
		idle();
		// Once idle, Welcome starts the splash screen, which finishes at once and shows the loaded
		// Facebook ad as a dialog.
		assertEquals(SplashScreen.class.getName(), nextStarted(welcome).getComponent().getClassName());
		com.facebook.ads.InterstitialAd loaded = WrapperActivity.facebookInterstitial;
		SplashScreen splash = start(SplashScreen.class, null);
		assertTrue(splash.isFinishing());
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		views(ad.getWindow().getDecorView(), TextView.class).get(0).performClick();
		idle();
		// Clicking the ad dialog's first text view must leave a different interstitial in
		// WrapperActivity's static field.
		assertNotSame(loaded, WrapperActivity.facebookInterstitial);

		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
		background.processName = welcome.getPackageName();
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// The app's process is reported with background importance, and then a new Welcome must
		// not start the splash screen.
		shadowOf((ActivityManager) welcome.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		Welcome hidden = start(Welcome.class, null);
		idle();
		assertNull(nextStarted(hidden));
	}
}
