// Stand-in for AppMetrica: writes its activation and each ad revenue it is given to the log.
package io.appmetrica.analytics;

import android.content.Context;
import android.util.Log;

public class AppMetrica
{
	public static void activate(Context context, AppMetricaConfig config)
	{
		Log.i("yoyo", "AppMetrica: activated with key " + config.apiKey);
	}

	public static void reportAdRevenue(AdRevenue revenue)
	{
		Log.i("yoyo", "AppMetrica: ad revenue " + revenue.description);
	}
}
