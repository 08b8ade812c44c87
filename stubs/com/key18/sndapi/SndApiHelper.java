/*
 * Stand-in for the sound library that drives the lock device (the lock hears the played code).
 * It is not the library: it has only the members the app calls, plays nothing and listens to
 * nothing; playCode writes the code it would play to the log under the tag "SndApiHelper".
 */
package com.key18.sndapi;

import android.util.Log;

public class SndApiHelper {
	private static final String TAG = "SndApiHelper";

	public void start() {
		Log.i(TAG, "start");
	}

	public void clearCodes() {
		Log.i(TAG, "clearCodes");
	}

	public void playCode(String code) {
		Log.i(TAG, "playCode " + code);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void stop() {
		Log.i(TAG, "stop");
	}

	/**
	 * Called with the lock's answer; the real library calls it when the microphone hears one.
	 */
	protected void onMicResult(int value) {
	}
}
