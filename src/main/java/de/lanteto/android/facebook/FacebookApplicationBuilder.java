/*
 * Lazily builds and caches one shared Facebook client, AsyncFacebookRunner and FacebookHandler in
 * static fields, with creation serialized on the class lock. Callers typically get the Facebook
 * first, wrap it in a runner, then pass both to the handler getter; the inject methods preset
 * instances so getters return them.
 */
package de.lanteto.android.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import de.lanteto.android.customizer.Customizer;

public class FacebookApplicationBuilder {

	private static FacebookHandler mFacebookHandlerSingeltonInstance;
	private static AsyncFacebookRunner mAsyncFacebookRunnerSingeltonInstance;
	private static Facebook mFacebookSingeltonInstance;
	
	/**
	 * Only the first call uses facebook and asyncFacebookRunner; later calls ignore them and just
	 * rebind the cached handler to the given activity.
	 */
	public static FacebookHandler getFacebookHandlerSingleton (Activity activity, Facebook facebook, AsyncFacebookRunner asyncFacebookRunner) {
		synchronized (FacebookApplicationBuilder.class) {
			if (mFacebookHandlerSingeltonInstance == null) {
				mFacebookHandlerSingeltonInstance = new FacebookHandler(activity, facebook, asyncFacebookRunner);
			} else {
				mFacebookHandlerSingeltonInstance.setActivity(activity);
			}
			return mFacebookHandlerSingeltonInstance;
		}
	}
	
	/**
	 * A preset handler makes the getter skip construction and only update its activity.
	 */
	public static void injectFacebookHandler(FacebookHandler facebookHandler) {
		mFacebookHandlerSingeltonInstance =  facebookHandler;
	}

	/**
	 * The facebook argument matters only on the first call.
	 */
	public static AsyncFacebookRunner getAsnycFacebookRunnerSingelton (Facebook facebook) {
		synchronized (FacebookApplicationBuilder.class) {
			if (mAsyncFacebookRunnerSingeltonInstance == null) {
				mAsyncFacebookRunnerSingeltonInstance = new AsyncFacebookRunner(facebook);
			} 
			return mAsyncFacebookRunnerSingeltonInstance;
		}
	}
	
	public static Facebook getFacebookSingleton (Context context) {
		synchronized (FacebookApplicationBuilder.class) {
			if (mFacebookSingeltonInstance == null) {
				// Only the first caller's context is used.
				mFacebookSingeltonInstance = Customizer.getFacebook(context);
			} 
			return mFacebookSingeltonInstance;
		}
	}
	
	public static void injectFacebook(Facebook facebook){
		mFacebookSingeltonInstance = facebook;
	}
}
