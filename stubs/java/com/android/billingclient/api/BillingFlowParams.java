// Stand-in for Google Play Billing's BillingFlowParams (its own builder).
package com.android.billingclient.api;

public class BillingFlowParams
{
	SkuDetails skuDetails;
	SubscriptionUpdateParams subscriptionUpdateParams;

	public static BillingFlowParams newBuilder()
	{
		return new BillingFlowParams();
	}

	public BillingFlowParams setSkuDetails(SkuDetails skuDetails)
	{
		this.skuDetails = skuDetails;
		return this;
	}

	public BillingFlowParams setSubscriptionUpdateParams(SubscriptionUpdateParams params)
	{
		this.subscriptionUpdateParams = params;
		return this;
	}

	/**
	 * This build returns the same object unchecked, so setters called afterwards still change it,
	 * unlike the real builder's separate result.
	 */
	public BillingFlowParams build()
	{
		return this;
	}

	public static class SubscriptionUpdateParams
	{
		int prorationMode;
		String oldPurchaseToken;

		public static SubscriptionUpdateParams newBuilder()
		{
			return new SubscriptionUpdateParams();
		}

		public SubscriptionUpdateParams setReplaceSkusProrationMode(int prorationMode)
		{
			this.prorationMode = prorationMode;
			return this;
		}

		public SubscriptionUpdateParams setOldSkuPurchaseToken(String oldPurchaseToken)
		{
			this.oldPurchaseToken = oldPurchaseToken;
			return this;
		}

		public SubscriptionUpdateParams build()
		{
			return this;
		}
	}
}
