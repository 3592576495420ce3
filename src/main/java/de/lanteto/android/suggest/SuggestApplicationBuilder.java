/*
 * Holds two process-wide UserSuggestion instances, each created lazily under the class lock with
 * the first caller's context and initialised with initList(). Later calls hand the new context to
 * the existing instance through setCurrentContent() instead. The inject methods replace an
 * instance directly, outside the lock, so a later getter returns the injected object.
 */
package de.lanteto.android.suggest;

import android.content.Context;

public class SuggestApplicationBuilder {

	private static UserSuggestion mCityUserSuggestionSingletonInstance = null;
	private static UserSuggestion mTradeUserSuggestionSingletonInstance = null;

	public static UserSuggestion getCityUserSuggestionSingletonInstance(
			Context context) {
		synchronized (SuggestApplicationBuilder.class) {
			if (mCityUserSuggestionSingletonInstance == null) {
				mCityUserSuggestionSingletonInstance = new UserSuggestion(
						context, -1);
				mCityUserSuggestionSingletonInstance.initList();
			} else
				mCityUserSuggestionSingletonInstance
						.setCurrentContent(context);
			return mCityUserSuggestionSingletonInstance;
		}
	}

	public static UserSuggestion getTradeUserSuggestionSingletonInstance(
			Context context) {
		synchronized (SuggestApplicationBuilder.class) {
			if (mTradeUserSuggestionSingletonInstance == null) {
				mTradeUserSuggestionSingletonInstance = new UserSuggestion(
						context, -2);
				mTradeUserSuggestionSingletonInstance.initList();
			} else
				mTradeUserSuggestionSingletonInstance
						.setCurrentContent(context);
			return mTradeUserSuggestionSingletonInstance;
		}
	}

	/**
	 * Injecting null makes the next getter build and initialise a fresh instance.
	 */
	public static void injectCityUserSuggestionInstance(
			UserSuggestion citySuggestionInstance) {
		mCityUserSuggestionSingletonInstance = citySuggestionInstance;
	}

	public static void injectTradeUserSuggestionInstance(
			UserSuggestion tradeSuggestionInstance) {
		mTradeUserSuggestionSingletonInstance = tradeSuggestionInstance;
	}
}
