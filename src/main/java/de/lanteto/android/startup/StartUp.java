package de.lanteto.android.startup;

import android.app.Activity;

import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.search.BaseSearch;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Extensions of the KT startup functionality.
 * <br><br>
 * This class requests the startup data via {@link StartUpData} and delivers the server time to
 * every registered {@link StartUpListener}.
 * 
 */
public final class StartUp {
	private static final String LOG_TAG = StartUp.class.getSimpleName();
	
	/**
	 * listener collection of every requester
	 */
	private static Vector<StartUpListener> mStartUpListenerStack = new Vector<StartUpListener>();
	private static long mServerTimeUnixTimestamp;
	private static long mServerTimeUnixTimestampLocalRequestTime;
	
	public interface StartUpListener{
		public void onServerTimeReceived(final long serverTimeUnixTimestamp, final long localTimeOnRequest);
	}

	/**
	 * add a startup listener. every listener will receive the <i>onServerTimeReceived</i> call
	 */
	public static void addStartUpListener(StartUpListener listener){
		mStartUpListenerStack.add(listener);
	}
	
	/**
	 * remove all startup listener. can be used to stop any call <i>onServerTimeReceived</i> to listener.
	 * 
	 */
	public static void removeAllStartUpListeners(){
		mStartUpListenerStack.clear();
	}
	
	/**
	 * will request the KT startup check with the following callbacks from the {@link StartUpData} if data is received.
	 */
	public static void requestStartUp(final Activity activity){
		SearchQuery.OnSearchQueryFinishedListener listener = new SearchQuery.OnSearchQueryFinishedListener(){
			@Override
			public void onSearchQueryError(BaseSearch baseSearch, int errorCode) {
				StartUpData.onError(activity);
			}

			@Override
			public void onSearchQueryFinished(BaseSearch baseSearch, JSONObject response) {
				if(response.has("error")){
					StartUpData.onError(activity);
				} else {
					if(StartUpData.init(activity, response)){
						mServerTimeUnixTimestamp = StartUpData.getServerTime();
						mServerTimeUnixTimestampLocalRequestTime = StartUpData.getLocalTimeWhenServerTimeRequested();
						for(StartUpListener listener: mStartUpListenerStack){
							listener.onServerTimeReceived(mServerTimeUnixTimestamp, mServerTimeUnixTimestampLocalRequestTime);
						}
					}
				}
			}
		};
		SearchQuery sq = new SearchQuery(activity, new StartUpSearch());
		sq.setOnSearchQueryFinishedListener(listener);
		sq.start();
	}
}
