/*
 * Follows the referral path end to end. Before each test, a referrer broadcast goes through
 * ReferralReceiver and a ReferrelService is created. The tests then check what was stored, what
 * the service reports to the ad server, and how it schedules a retry when reporting fails.
 */
package com.garberio.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.weldetra.draw.paint.AppTest;

import example.adserver.AdServer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReferralTest extends AppTest {

	Application app;
	ServiceController<ReferrelService> service;
	ShadowAlarmManager alarms;

	@Before
	public void receiveReferral() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The whole referrer is URL-encoded once, as the store sends it. gclid is a name the
		// receiver must drop, and the space in "winter sale" must survive the round trip.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", URLEncoder.encode(
				"utm_source=store&utm_medium=banner&utm_term=paint&utm_content=ad&utm_campaign=winter sale&gclid=42",
				"UTF-8")));
		// Runs the main looper so the broadcast is delivered and committed before the service is
		// built.
		idle();
		service = Robolectric.buildService(ReferrelService.class).create();
		alarms = shadowOf((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Starts the service with this startId and expects a failed report: the service keeps running
	 * and sets an RTC_WAKEUP alarm repeating every 15 * 60 * 1000 = 900000 ms with request code
	 * 100.
	 */
	void failedReport(int startId) throws Exception {
		service.startCommand(0, startId);
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, retry.getType());
		assertEquals(15 * 60 * 1000, retry.getIntervalMs());
		assertEquals(100, shadowOf(retry.operation).getRequestCode());
	}

	@Test
	public void receiverKeepsTheExpectedValuesAndStartsTheService() {
		// onReceive started the service after committing the values, and all five expected names
		// were kept.
		assertEquals(ReferrelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("utm_source", "store");
		expected.put("utm_medium", "banner");
		expected.put("utm_term", "paint");
		expected.put("utm_content", "ad");
		expected.put("utm_campaign", "winter sale");
		assertEquals(expected, ReferralReceiver.retrieveReferralParams(app));
	}

	@Test
	public void successStopsTheServiceAndCancelsTheRetryAlarm() throws Exception {
		// With the server down, the first start fails and leaves the alarm. The second start,
		// against a fresh server, must succeed, stop the service and cancel that alarm.
		AdServer.stop();
		failedReport(1);
		adServer = AdServer.start();
		service.startCommand(0, 2);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertNull(alarms.peekNextScheduledAlarm());
		// The first recorded report carries the app's package and the stored values, and gclid is
		// absent.
		Map<String, String> sent = adServer.downloads.get(0);
		assertEquals(app.getPackageName(), sent.get("package_name"));
		assertEquals("winter sale", sent.get("utm_campaign"));
		assertFalse(sent.containsKey("gclid"));
	}

	@Test
	public void noNetworkSetsTheRetryAlarm() throws Exception {
		int reported = adServer.downloads.size();
		// With no active network the service must not reach the server at all, so the report count
		// stays unchanged.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		failedReport(1);
		assertEquals(reported, adServer.downloads.size());
	}
}
