// Stand-in for Google UMP's consent form: showing it records the consent as obtained and reports it dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentForm
{
	private final ConsentInformation information;

	ConsentForm(ConsentInformation information)
	{
		this.information = information;
	}

	public void show(Activity activity, OnConsentFormDismissedListener listener)
	{
		Log.i("yoyo", "UMP: consent form shown");
		information.obtained();
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
	}

	public interface OnConsentFormDismissedListener
	{
		void onConsentFormDismissed(FormError error);
	}
}
