/*
 * Reports this app's install to an ad network and keeps retrying until the server accepts it. Each
 * start runs a background task that checks connectivity and posts the package name plus the stored
 * referral parameters. On success the task cancels the retry alarm and stops the service. On
 * failure it schedules a repeating alarm that restarts the service, which runs the task again. The
 * cancel and the schedule build an identical PendingIntent (request code 100, this service), so
 * the cancel matches the alarm that was set.
 */
package com.garberio.advertiser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReferrelService extends Service {

	final String serverUrl = "http://ads.example/adnetwork/downloads.php";
	/**
	 * Retries come about every 15 minutes.
	 */
	private static final long ALARM_DELAY = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("advertiserSDK", "onStartCommand called!!");
		// sendReferral does network I/O, so it runs in doInBackground on a worker thread, while
		// onPostExecute handles the result on the main thread.
		new SendToServerTask().execute();

		// The system may restart the service after killing it.
		return START_STICKY;
	}

	private final class SendToServerTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected final Boolean doInBackground(Void... params) {
			Log.i("advertiserSDK", "SendToServer doInBackground");
			return sendReferral();
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			Log.i("advertiserSDK", "SendToServer " + result);
			// The result is true only when the server's reply contains "success"; any other
			// outcome, including no network, is false.
			if (result) {
				Log.d("advertiserSDK", "alarm canceled");
				Intent ref_intent = new Intent(ReferrelService.this,
						ReferrelService.class);
				// The intent and request code 100 are the same as in the else branch, so this
				// cancel removes that retry alarm.
				PendingIntent ref_pintent = PendingIntent.getService(
						ReferrelService.this, 100, ref_intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager ref_alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
				ref_alarm.cancel(ref_pintent);
				// Ends the service after a success; otherwise it stays started and the alarm keeps
				// restarting it.
				ReferrelService.this.stopSelf();
			} else {
				Log.d("advertiserSDK", "alarm set");
				Intent ref_intent = new Intent(ReferrelService.this,
						ReferrelService.class);
				PendingIntent ref_pintent = PendingIntent.getService(ReferrelService.this, 100, ref_intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager ref_alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
				// First fires about ALARM_DELAY after now, then repeats; each firing calls
				// onStartCommand, which runs a new task. A later set for the same PendingIntent
				// replaces this alarm rather than adding a second one.
				ref_alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + ALARM_DELAY, ALARM_DELAY, ref_pintent);

			}
			super.onPostExecute(result);
		}

	}

	public final boolean sendReferral() {
		boolean result = false;
		boolean isInternetPresent = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// All three checks must pass; if any fails, no request is made and false is returned.
		if ((connectivityManager.getActiveNetworkInfo() != null && connectivityManager
				.getActiveNetworkInfo().isAvailable() && connectivityManager
				.getActiveNetworkInfo().isConnected())) {
			isInternetPresent = true;
		}
		if (isInternetPresent) {

			HashMap<String, String> hashMap = ReferralReceiver.retrieveReferralParams(this);
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("package_name", getPackageName()));
			String referParm[] = ReferralReceiver.EXPECTED_PARAMETERS;
			// Parameters are added after package_name in the order of EXPECTED_PARAMETERS, and
			// keys with no stored value are skipped.
			for (String element : referParm) {
				String val = hashMap.get(element);
				if (val != null) {
					Log.d("advertiserSDK", "Parameters " + element + " " + val);
					nvps.add(new BasicNameValuePair(element, val));
				}
			}

			HttpClient client = new DefaultHttpClient();
			String url = buildUrl(nvps);
			Log.d("advertiserSDK", "Request url " + url);
			HttpPost postMethod = new HttpPost(url);
			HttpResponse response = null;
			try {

				// Any exception here is caught and leaves result false, which schedules a retry.
				response = client.execute(postMethod);
				String data = EntityUtils.toString(response.getEntity());
				Log.i("advertiserSDK", "reponse : " + data);
				// "Success" passes the first test and "{status:success}" passes the second, but
				// "SUCCESS OK" fails both, because contains is case-sensitive.
				result = data.equalsIgnoreCase("success")
						|| data.contains("success");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Joins pairs as name=value, each URL-encoded, with & between them and none after the last,
	 * e.g. "?package_name=p&a=b%20c". The list always holds package_name.
	 */
	private static String buildUrl(ArrayList<NameValuePair> extraPrams) {
		String url = "http://ads.example/adnetwork/downloads.php?";
		for (int i = 0; i < extraPrams.size(); i++) {
			url += Uri.encode(extraPrams.get(i).getName()) + "=" + Uri.encode(extraPrams.get(i).getValue());
			if (i < (extraPrams.size() - 1)) {
				url += "&";
			}
			Log.i("leadad", "Parameters " + extraPrams.get(i));
		}
		return url;
	}

	@Override
	public void onDestroy() {
		Log.d("advertiserSDK", "service destroyed");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only used as a started service.
		return null;
	}
}
