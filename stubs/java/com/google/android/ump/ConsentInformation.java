// Stand-in for Google UMP's ConsentInformation: the consent status is REQUIRED until the consent form has been
// shown and dismissed, then OBTAINED; reset() makes it REQUIRED again. The device keeps it in its preferences;
// listeners run on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation
{
	private final SharedPreferences state;

	ConsentInformation(Context context)
	{
		state = context.getSharedPreferences("UserMessagingPlatform", Context.MODE_PRIVATE);
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure)
	{
		// Always succeeds without any request; the parameters and the failure listener are never
		// used.
		new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
	}

	public int getConsentStatus()
	{
		return state.getInt("status", ConsentStatus.REQUIRED);
	}

	void obtained()
	{
		state.edit().putInt("status", ConsentStatus.OBTAINED).commit();
	}

	public void reset()
	{
		state.edit().remove("status").commit();
	}

	public static final class ConsentStatus
	{
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener
	{
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener
	{
		void onConsentInfoUpdateFailure(FormError error);
	}
}
