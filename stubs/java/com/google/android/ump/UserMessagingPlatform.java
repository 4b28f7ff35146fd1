// Stand-in for Google UMP's UserMessagingPlatform.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform
{
	public static ConsentInformation getConsentInformation(Context context)
	{
		return new ConsentInformation(context);
	}

	/**
	 * This always succeeds, even before requestConsentInfoUpdate, while real UMP reports a load
	 * failure when no form is available.
	 */
	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure)
	{
		ConsentForm form = new ConsentForm(getConsentInformation(context));
		new Handler(Looper.getMainLooper()).post(() -> success.onConsentFormLoadSuccess(form));
	}

	public interface OnConsentFormLoadSuccessListener
	{
		void onConsentFormLoadSuccess(ConsentForm form);
	}

	public interface OnConsentFormLoadFailureListener
	{
		void onConsentFormLoadFailure(FormError error);
	}
}
