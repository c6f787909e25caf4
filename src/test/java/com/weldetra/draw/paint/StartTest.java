/*
 * Checks that the welcome screen and the ad demo screen start, show their window and hold each of
 * the listed views.
 */
package com.weldetra.draw.paint;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.test.activity.TestActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	private static void assertStarted(Activity activity, int... ids) {
		// isShown is true only when the decor view and all its parents are visible; each id must
		// then be found in the layout.
		assertTrue(activity.getWindow().getDecorView().isShown());
		for (int id : ids) {
			assertNotNull(activity.findViewById(id));
		}
	}

	@Test
	public void drawingAppStarts() {
		assertStarted(start(Welcome.class, null), R.id.startbutton, R.id.gallerybutton, R.id.photobutton,
				R.id.instruction, R.id.moreapps, R.id.iconad, R.id.adView);
	}

	@Test
	public void adDemoStarts() {
		assertStarted(start(TestActivity.class, null), R.id.spinner1, R.id.interstitialbtn, R.id.moreappbtn,
				R.id.secondscreen, R.id.iconad);
	}
}
