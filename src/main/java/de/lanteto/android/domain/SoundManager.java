/*
 * Plays short raw-resource sounds through one shared SoundPool when Lanteto.soundEnabled() allows
 * it. playSound first sets up the static pool and audio service, then loads the sample by resource
 * name if it is not loaded yet. It then plays the sample scaled to the current music volume.
 */
package de.lanteto.android.domain;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import de.lanteto.android.Lanteto;

import java.util.HashMap;

public class SoundManager {

	private static SoundPool soundPool;
	private static AudioManager audioManager;
	private static Context myContext;
	private static boolean initialized = false;
	private static HashMap<String, Integer> players;
	private static int streamVolume;


	/**
	 * The name is resolved as a raw resource and each name is loaded only once. The sample id that
	 * comes back is kept in players for later play calls.
	 */
	private static void addSound(String file) {
		
		if (!players.containsKey(file)) {
			players.put(file, soundPool.load(
					myContext,
					myContext.getResources().getIdentifier(file, "raw", "de.lanteto.android"), 1));
		}
		
		// give the sound pool time to load the sample
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Runs only once, so the first context is kept.
	 */
	private static void init(Context context) {

		if (initialized) {
			return;
		}

		myContext = context;
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) myContext.getSystemService(Context.AUDIO_SERVICE);
		players = new HashMap<String, Integer>();
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		initialized = true;
	}

	
	public static void playSound(Context aContext, String aSoundKey) {

		if (Lanteto.soundEnabled()) {
			init(aContext);
			addSound(aSoundKey);
			streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Scales to the current music stream volume, for example 5 of a maximum 15 gives 0.33
			// for both channels. The volume is read on every call, so changes take effect.
			float volume = (float) streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(players.get(aSoundKey).intValue(), volume, volume, 1, 0, 1f);
		}
	}
}
