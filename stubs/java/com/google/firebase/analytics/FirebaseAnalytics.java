// Stand-in for Firebase Analytics: writes each event and user property it is given to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context)
	{
		return instance;
	}

	public void logEvent(String name, Bundle params)
	{
		StringBuilder values = new StringBuilder();
		// A null Bundle throws here; Firebase Analytics accepts null params.
		for(String key : params.keySet()) values.append(values.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
		Log.i("yoyo", "Firebase Analytics: event " + name + " {" + values + "}");
	}

	public void setUserProperty(String name, String value)
	{
		Log.i("yoyo", "Firebase Analytics: user property " + name + "=" + value);
	}
}
