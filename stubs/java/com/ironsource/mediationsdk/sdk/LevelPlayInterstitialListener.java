// Stand-in for ironSource LevelPlay's interstitial listener.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayInterstitialListener
{
	void onAdReady(AdInfo info);

	void onAdLoadFailed(IronSourceError error);

	void onAdOpened(AdInfo info);

	void onAdShowFailed(IronSourceError error, AdInfo info);

	void onAdClicked(AdInfo info);

	void onAdShowSucceeded(AdInfo info);

	void onAdClosed(AdInfo info);
}
