// Stand-in for Firebase Crashlytics: writes each message it is given to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance()
	{
		return instance;
	}

	public void log(String message)
	{
		Log.i("yoyo", "Firebase Crashlytics: " + message);
	}
}
