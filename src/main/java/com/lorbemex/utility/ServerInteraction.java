/*
 * Static helpers for ad requests. isConnectedToWIFI picks the connection mode that goes into
 * request urls, and requestServer performs the blocking GET and returns the body as one string.
 */
package com.lorbemex.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Talks to the ad server: plain HTTP GET requests and the connection mode sent with them.
 */
public class ServerInteraction {

	/**
	 * 1 on wifi, 2 on mobile, as last found by a pager ad request; market referrers carry it as
	 * utm_campaign.
	 */
	public static int connectionmode;

	public static boolean isConnectedToWIFI(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo gives null on a device with no wifi interface, and that counts as not
		// connected.
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Returns the body of a GET of url, or null when the server cannot be reached or does not
	 * answer 200. Blocks, so it runs off the main thread.
	 */
	public static String requestServer(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 15000 ms; the timeout is thrown and the
			// catch returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// \A matches only at the start of input, so next returns the whole body as one token.
			// An empty body has no token, hence the empty string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return body;
		} catch (Exception e) {
			Log.d("mobAd", "requestServer failed " + url + " " + e);
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 code.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
