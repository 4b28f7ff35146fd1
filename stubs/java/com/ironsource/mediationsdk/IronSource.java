// Stand-in for the ironSource/LevelPlay ads SDK: after init it fills every request with a test ad.
// Banners and interstitials load, the rewarded video is available; showing an ad reports it opened, shown
// (rewarded for a rewarded video) and closed, and an impression of revenue 0 to the impression listeners.
// Before init nothing loads or shows. Listeners run on the main looper as the real ones do.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource
{
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final List<ImpressionDataListener> impression_listeners = new ArrayList<>();
	private static LevelPlayInterstitialListener interstitial_listener;
	private static LevelPlayRewardedVideoListener rewarded_listener;
	private static boolean initialized = false;
	private static boolean interstitial_loaded = false;

	private static void log(String text)
	{
		Log.i("yoyo", "ironSource SDK: " + text);
	}

	public static void setMetaData(String key, String value)
	{
		log("meta data " + key + "=" + value);
	}

	public static void setConsent(boolean consent)
	{
		log("consent " + consent);
	}

	public static void addImpressionDataListener(ImpressionDataListener listener)
	{
		impression_listeners.add(listener);
	}

	public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener)
	{
		interstitial_listener = listener;
	}

	public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener)
	{
		rewarded_listener = listener;
	}

	/**
	 * The app key is ignored and init succeeds at once; the real SDK uses the key to set itself up
	 * with its servers.
	 */
	public static void init(Activity activity, String appKey)
	{
		log("init");
		initialized = true;
		main.post(() -> rewarded_listener.onAdAvailable(new AdInfo("rewarded_video")));
	}

	/**
	 * Empty in this stub; the real SDK uses these calls to follow the activity's lifecycle.
	 */
	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
	{
		return new IronSourceBannerLayout(activity, size);
	}

	public static void loadBanner(IronSourceBannerLayout banner)
	{
		main.post(() -> {
			if(initialized) banner.listener.onAdLoaded(new AdInfo("banner"));
			else banner.listener.onAdLoadFailed(new IronSourceError(508, "not initialized"));
		});
	}

	public static void destroyBanner(IronSourceBannerLayout banner)
	{
		banner.listener = null;
	}

	public static void loadInterstitial()
	{
		main.post(() -> {
			interstitial_loaded = initialized;
			if(initialized) interstitial_listener.onAdReady(new AdInfo("interstitial"));
			else interstitial_listener.onAdLoadFailed(new IronSourceError(508, "not initialized"));
		});
	}

	public static void showInterstitial()
	{
		showInterstitial("DefaultInterstitial");
	}

	public static void showInterstitial(String placement)
	{
		main.post(() -> {
			AdInfo info = new AdInfo("interstitial");
			if(!interstitial_loaded)
			{
				interstitial_listener.onAdShowFailed(new IronSourceError(509, "no ads to show"), info);
				return;
			}
			interstitial_loaded = false;
			interstitial_listener.onAdOpened(info);
			interstitial_listener.onAdShowSucceeded(info);
			interstitial_listener.onAdClosed(info);
			impression("interstitial");
		});
	}

	/**
	 * After init this is true on every call, even right after a show; the real SDK reports true
	 * only while a rewarded video is loaded.
	 */
	public static boolean isRewardedVideoAvailable()
	{
		return initialized;
	}

	public static void showRewardedVideo()
	{
		showRewardedVideo("DefaultRewardedVideo");
	}

	public static void showRewardedVideo(String placement)
	{
		main.post(() -> {
			AdInfo info = new AdInfo("rewarded_video");
			if(!initialized)
			{
				rewarded_listener.onAdShowFailed(new IronSourceError(509, "no ads to show"), info);
				return;
			}
			rewarded_listener.onAdOpened(info);
			rewarded_listener.onAdRewarded(new Placement(placement), info);
			rewarded_listener.onAdClosed(info);
			impression("rewarded_video");
			rewarded_listener.onAdAvailable(info);
		});
	}

	private static void impression(String adUnit)
	{
		for(ImpressionDataListener listener : impression_listeners) listener.onImpressionSuccess(new ImpressionData(adUnit, 0));
	}
}
