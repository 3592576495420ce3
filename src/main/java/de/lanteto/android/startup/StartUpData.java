/*
 * Holds the startup configuration as static state: server time, CDN host, templates and template
 * groups, and the local offers URL and key. A live server response enters through init(Context,
 * JSONObject), which parses it and, on success, caches the raw JSON in a local file. When the
 * request fails, onError reparses that cached file or, failing that, a copy bundled in assets.
 * Times are Unix seconds. dump renders the current state as text and opens DumpActivity with it.
 */
package de.lanteto.android.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.lanteto.android.cdn.CDNData;
import de.lanteto.android.cdn.CDNTemplate;
import de.lanteto.android.cdn.CDNTemplateGroup;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.debug.DumpActivity;
import de.lanteto.android.utils.FileHandler;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUpData {
	private static final String LOG_TAG = StartUpData.class.getSimpleName();
	
	/**
	 * Both times are -1 until a response or cached file is parsed; after that they are in seconds.
	 */
	static private long mServerTime = -1;
	static private long mServerTimeReceived = -1;
	/**
	 * Name of the cache file in local storage, and also of the fallback copy under the startup
	 * asset folder.
	 */
	private static String mFileName = "StartUp.txt";
	private static CDNData mCDNData;
	/**
	 * Null until parsed, or until filled lazily from Customizer by the getters below.
	 */
	private static String mLocalOffersUrl = null;
	private static String mLocalOffersKey = null;
	
	static {
		// Created once and never reassigned here, so getCDNData returns this same instance and the
		// setters change it in place.
		mCDNData = new CDNData();
	}
	
	public static void dump(Activity activity){
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat date_format = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a");
		// The server time is in seconds, so it is scaled to milliseconds for the formatter; before
		// any parse it is -1.
		sb.append("ServerTime: " + date_format.format(getServerTime() * 1000) + "\n");
		sb.append("Local Offers URL: " + StartUpData.getLocalOffersUrl(activity) + "\n");
		sb.append("Local Offers key: " + StartUpData.getLocalOffersKey(activity) + "\n");
		sb.append("CDNHostname: " + mCDNData.getCDNHostname() + "\n");
		
		sb.append("Templates: \n");
		for (int i = 0; i < mCDNData.getCDNTemplates().size(); ++i) {
			CDNTemplate cdnTemplate = (CDNTemplate) mCDNData.getCDNTemplates().get(i);
			sb.append("id = " + cdnTemplate.getID() + "\n");
			sb.append("width = " + cdnTemplate.getWidth() + "\n");
			sb.append("height = " + cdnTemplate.getHeight() + "\n");
			sb.append("type = " + cdnTemplate.getType() + "\n");
			sb.append("extension = " + cdnTemplate.getExtension() + "\n\n");
		}
		
		sb.append("TemplateGroups: \n");
		for(int i = 0; i < mCDNData.getCDNTemplateGroups().size(); ++i){
			CDNTemplateGroup cdnTemplateGroup = (CDNTemplateGroup) mCDNData.getCDNTemplateGroups().get(i);
			sb.append("TemplateGroup: " + cdnTemplateGroup.getType() + "\n");
			for(int j = 0; j < cdnTemplateGroup.getTemplateIds().size(); ++j){
				sb.append("template id: " + cdnTemplateGroup.getTemplateIds().get(j) + "\n");
			}
		}
		
		// The text goes to DumpActivity as the dumpText extra.
		Intent intent = new Intent();
		intent.setClass(activity, DumpActivity.class);
		intent.putExtra("dumpText", sb.toString());
		activity.startActivity(intent);
	}
	
	/**
	 * @return the mCDNData
	 */
	public static CDNData getCDNData() {
		return mCDNData;
	}
	
	/**
	 * Uses the Customizer key only while nothing is set; once a parsed response sets a value,
	 * Customizer is no longer consulted.
	 */
	public static String getLocalOffersKey(Context context) {
		if (mLocalOffersKey==null) {
			mLocalOffersKey = Customizer.getLocalOffersApiKey(context);
		}
		return mLocalOffersKey;
	}
	
	public static String getLocalOffersUrl(Context context) {
		if (mLocalOffersUrl==null) {
			mLocalOffersUrl = Customizer.getLocalOffersApiURL(context);
		}
		return mLocalOffersUrl;
	}
	
	/**
	 * gets the local time on server response, to calculate longer then lifetime (app) server time.
	 * 
	 * @return local system time on server response.
	 */
	public static long getLocalTimeWhenServerTimeRequested(){
		return mServerTimeReceived;
	}
	
	/**
	 * gets the servertime from KT startup check response.
	 * 
	 * @return the current servertime
	 */
	public static long getServerTime(){
		return mServerTime;
	}
	
	/**
	 * the diff of system time on server response and server time.
	 * 
	 * @return the offset of system time and server time
	 */
	public static long getServerTimeDif(){
		// Local receive time minus server time, in seconds. For example, local 1000 and server 990
		// gives 10, meaning the device clock is 10 s ahead; before any parse, -1 minus -1 gives 0.
		return mServerTimeReceived - mServerTime;
	}
	
	/**
	 * Used for cached text: unparsable content is logged and leaves the state unchanged, and the
	 * initFromJson result is ignored, so no file is rewritten.
	 */
	private static void init(Context context, String content){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(content);
		} catch (JSONException e) {
			LogWrapper.d(LOG_TAG, "Cannot create JSONObject from file data");
			return;
		}
		initFromJson(context, jsonObject);
	}
	
	/**
	 * Returns true only when every required section parsed, and only then replaces the cache file
	 * with this response, deleting the old file before writing the new one.
	 */
	public static boolean init(Context context, JSONObject json){
		if(!initFromJson(context, json)){
			FileHandler.deleteFile(context, mFileName);
			FileHandler.writeToLocalStorage(context, mFileName, json.toString());
			return true;
		}
		return false;
	}
	
	private static boolean initFromJson(Context context, JSONObject json){
		// Recorded before parsing so that setServerTime can log the difference; it is updated even
		// when parsing then fails.
		mServerTimeReceived = System.currentTimeMillis() / 1000;
		try{
			// Returns true on failure, because getJSONObject throws when startup, cdn or
			// localOffers is missing. Values set before that point stay, e.g. a response without
			// localOffers still updates the time and CDN data.
			JSONObject jsonStartup = json.getJSONObject("startup");
			
			setServerTime(jsonStartup.optLong("time"));
			
			JSONObject jsonCDN = json.getJSONObject("cdn");
			setCDNHostname(jsonCDN.optString("baseUrl"));
			
			// optJSONArray and optJSONObject return null when the key is absent, and that null is
			// passed on to CDNData as is.
			JSONArray templates = jsonCDN.optJSONArray("templates");
			setCDNTemplates(templates);
			
			JSONObject templateGroups = jsonCDN.optJSONObject("templateGroups");
			setCDNTemplateGroups(templateGroups);
			
			//LocalOffers API
			JSONObject localOffers = json.getJSONObject("localOffers");
			// The URL and key are also saved in Preferences under localOffersServerUrl and
			// localOffersServerKey.
			setLocalOffersUrl(localOffers.optString("baseUrl"));
			if (mLocalOffersUrl!=null) {
				Preferences.getInstance(context).setString("localOffersServerUrl", mLocalOffersUrl);
			}
			setLocalOffersKey(localOffers.optString("apiKey"));
			if (mLocalOffersKey!=null) {
				Preferences.getInstance(context).setString("localOffersServerKey", mLocalOffersKey);
			}
			
		} catch (JSONException e) {
			//end file init on error.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Fallback order is the last cached response in local storage, then the copy bundled in
	 * assets; empty content counts as missing.
	 */
	public static void onError(Context context){
		String content = FileHandler.readFromLocalStorage(context, mFileName, null);
		if(content != null && content.length() > 0){
			init(context, content);
			return;
		}
		
		content = FileHandler.readFromAssetsFolder(context, "startup/"+mFileName);
		if(content != null && content.length() > 0){
			init(context, content);
			return;
		}
		
		// Reached only when neither source has content, so the state keeps its earlier values.
		LogWrapper.d(LOG_TAG, "File " + mFileName + " is empty or does not exist");
	}
	
	private static void setCDNHostname(String hostname) {
		LogWrapper.d(LOG_TAG, "cdn hostname set to: " + hostname);
		mCDNData.setCDNHostname(hostname);
	}
	
	private static void setCDNTemplateGroups(JSONObject templateGroups) throws JSONException{
		mCDNData.setCDNTemplateGroups(templateGroups);
	}
	
	private static void setCDNTemplates(JSONArray templates) throws JSONException {
		mCDNData.setCDNTemplates(templates);
	}
	
	private static void setLocalOffersKey(String mLocalOffersKey) {
		StartUpData.mLocalOffersKey = mLocalOffersKey;
	}

	private static void setLocalOffersUrl(String mLocalOffersUrl) {
		StartUpData.mLocalOffersUrl = mLocalOffersUrl;
	}

	/**
	 * Public, so the time can also be set directly; the logged diff uses whatever
	 * mServerTimeReceived holds at that moment.
	 */
	public static void setServerTime(long serverTime){
		StartUpData.mServerTime = serverTime;
		LogWrapper.d(LOG_TAG, "servertime received. ServerTime: " + serverTime + " SystemTime: " + mServerTimeReceived + " diff: " + getServerTimeDif());
	}
}
