// Stand-in for Google Play Billing's listener.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
