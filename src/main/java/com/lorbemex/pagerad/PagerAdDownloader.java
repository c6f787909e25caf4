/*
 * Fetches the pager ad list on a background thread as soon as it is constructed, and reports the
 * result to a PagerAdLoadListener. While building the request url it records the connection type
 * in ServerInteraction.connectionmode and reads the stored request count and the screen
 * orientation. The JSON reply must hold width, height and an apps array whose entries each have
 * pkg_name and featureurl. The parsed result is kept in a static PagerAdInfo shared by all
 * downloaders. onPostExecute then calls onLoadComplete with it, or onLoadError with null on any
 * failure.
 */
package com.lorbemex.pagerad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import com.lorbemex.moreapp.Application;
import com.lorbemex.utility.ServerInteraction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagerAdDownloader {
public static final String Tag ="PagerAdDownloader";
Context context;
/**
 * Because it is static, this holds the reply stored last by any downloader.
 */
private static PagerAdInfo pagerAdInfo;
PagerAdLoadListener pagerAdLoadListener;
String adtype = "pagerad";
String developerid;
public PagerAdDownloader(Context context, String developerid, PagerAdLoadListener pagerAdLoadListener) {
	Log.d("mobAd", "LeadAd()");
	this.context = context;
	this.pagerAdLoadListener = pagerAdLoadListener;
	this.developerid = developerid;
	new PagerAdRequest().execute("http://promo.example/promotion/interstitialad.php");
	System.gc();
}
/**
 * Builds the pager ad request url.
 * @return the url to request the pager ad from
 */
String getPagerAdRequestUrl() {
	String url = "http://promo.example/promotion/pagerad.php";
	String connection_mode;
	// This sets the shared connection mode as a side effect, 1 for wifi and 2 otherwise, and
	// AdFragment adds it to the store referrer.
	if(ServerInteraction.isConnectedToWIFI(context)){
		connection_mode = "wifi";
		ServerInteraction.connectionmode = 1;
	}
	else{
		connection_mode = "mobile";
		ServerInteraction.connectionmode = 2;
	}
	// The query carries the host package, the stored request count, the connection type, the
	// orientation code and the developer id; for example, requestcount is 1 when no count was ever
	// stored.
	String param = "?pkg_name="+context.getPackageName()
			+"&requestcount="+getRequestCount()
			+"&connectionmode="+connection_mode
			+"&version=4.0&adtype="+adtype
			+"&orientation="+getScreenOrientation()
			+"&developerid="+developerid;
	url = url + param;
	Log.d(Tag,"Pager Request Url "+url);
	return url;
}
/**
 * Returns the Configuration orientation constant. If reading it throws, it compares the display's
 * width and height instead, which needs an Activity context, and it returns 0 when that also
 * fails.
 */
public int getScreenOrientation()
{
    int orientation = 0;
    
    try {
    	orientation = context.getResources().getConfiguration().orientation;
	} catch (Exception e) {
		e.printStackTrace();
		Display getOrient = null;
		try {
			getOrient = ((Activity)context).getWindowManager().getDefaultDisplay();
		} catch (Exception e1) {
		}
		if(getOrient != null){
			if(getOrient.getWidth()==getOrient.getHeight()){
	            orientation = Configuration.ORIENTATION_SQUARE;
	        } else{ 
	            if(getOrient.getWidth() < getOrient.getHeight()){
	                orientation = Configuration.ORIENTATION_PORTRAIT;
	            }else { 
	                 orientation = Configuration.ORIENTATION_LANDSCAPE;
	            }
	        }
		}
	}
    
    return orientation;
}
void incrementRequestCount() {
	SharedPreferences sp = context.getSharedPreferences("interstitial", Activity.MODE_PRIVATE);
	SharedPreferences.Editor editor = sp.edit();
	// Stores one more than the current count, starting from the default of 1, so the first call
	// stores 2.
	editor.putInt("requestcount", sp.getInt("requestcount", 1)+1);
	editor.commit();
	
}
int getRequestCount(){
	SharedPreferences sp = context.getSharedPreferences("interstitial", Activity.MODE_PRIVATE);
	// Returns 1 when no count has been stored.
	return sp.getInt("requestcount", 1);
}
/**
 * Returns the apps in array order, or an empty list for an empty array. It returns null if the
 * JSON or any entry can't be read, so one bad entry drops the whole list.
 */
ArrayList<Application> parseAppJson(String json)  {
	ArrayList<Application> apps = null;
	try {
		apps = new ArrayList<Application>();
		JSONObject appsjsonobj = new JSONObject(json);
		JSONArray appsjson = appsjsonobj.getJSONArray("apps");
		
		if (appsjson.length() > 0) {
			apps.clear();
		}
		for (int i = 0; i < appsjson.length(); i++) {
			JSONObject app = new JSONObject(appsjson.getString(i));
			Application application = new Application(
					app.getString("pkg_name"), app.getString("featureurl"));
			application.setFeaturegraphicUrl(app.getString("featureurl"));
			apps.add(application);
		}
		return apps;
		
	} catch (Exception e) {
		e.printStackTrace();
		apps = null;
	}
	return apps;
}
private class PagerAdRequest extends AsyncTask<String, Integer, Boolean> {
Bitmap image;
ProgressDialog pg;
long time;
@Override
protected void onPreExecute() {
	super.onPreExecute();
	time = System.currentTimeMillis() ;
}
@Override
protected Boolean doInBackground(String... params) {
Log.d(Tag, "DownloadFile doInBackground()");
	try {
		// This runs off the main thread, and the url is built here, so the connection mode and
		// orientation are read at request time.
		String response = ServerInteraction.requestServer(context, getPagerAdRequestUrl());
		Log.d("mobAd", "Json "+response);
		// Appending an empty string turns a null response into the text "null", which fails to
		// parse and so ends in the catch.
		JSONObject responseJson = new JSONObject(response+"");
		Log.d("mobAd", "json object created");
		// fails the request when the response has no apps entry
		responseJson.getString("apps");
		// A missing or non-numeric width or height throws here and fails the request.
		int width = responseJson.getInt("width");
		int height = responseJson.getInt("height");
		ArrayList<Application> app =parseAppJson(response);
		if (app == null) {
			// an app entry could not be read
			return false;
		}
		// The result is written here on the background thread and read by onPostExecute on the
		// main thread, which runs after this method returns.
		pagerAdInfo = new PagerAdInfo(width, height, app);
	} catch (Exception e) {
		Log.d("mobAd", "fail to load pager "+e.getMessage());
		e.printStackTrace();
		return false;
	}
return true;
}
@Override
protected void onPostExecute(Boolean result) {
// This runs on the main thread, so listeners may touch views; on failure the listener gets null
// rather than the caught exception.
if(result){
	pagerAdLoadListener.onLoadComplete(pagerAdInfo);
} else {
	pagerAdLoadListener.onLoadError(null);
}
super.onPostExecute(result);
}
}
}
