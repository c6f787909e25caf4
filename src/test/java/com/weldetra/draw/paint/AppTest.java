package com.weldetra.draw.paint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import example.adserver.AdServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared setup: the ad server stand-in runs and the app's static state starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AdServer adServer;

	@Before
	public void startAdServer() throws Exception {
		adServer = AdServer.start();
		WrapperActivity.facebookInterstitial = null;
		WrapperActivity.admobInterstitial = null;
		MainActivity.drawingBitmap = null;
		MainActivity.brushWidth = 25;
		MainActivity.brushIndex = 3;
		MainActivity.randomColor = true;
		Linedraw.eraseMode = false;
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.call());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
