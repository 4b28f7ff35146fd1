// Stand-in for Google Play Billing's listener.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener
{
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list);
}
