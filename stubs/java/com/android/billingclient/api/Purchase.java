// Stand-in for Google Play Billing's Purchase: a signed purchase, as Play's JSON and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase
{
	private final String json;
	private final String signature;
	private final JSONObject purchase;
	/**
	 * The real Purchase reads isAcknowledged from its JSON, but BillingClient.acknowledgePurchase
	 * sets this flag on the owned object. As a result, getOriginalJson can disagree with it.
	 */
	boolean acknowledged;

	public Purchase(String json, String signature) throws JSONException
	{
		this.json = json;
		this.signature = signature;
		this.purchase = new JSONObject(json);
		this.acknowledged = purchase.optBoolean("acknowledged");
	}

	public String getOriginalJson()
	{
		return json;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getPurchaseToken()
	{
		return purchase.optString("purchaseToken");
	}

	public List<String> getSkus()
	{
		return Collections.singletonList(purchase.optString("productId"));
	}

	// Play's JSON state 0 is purchased, 4 pending
	public int getPurchaseState()
	{
		return purchase.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
	}

	public boolean isAcknowledged()
	{
		return acknowledged;
	}

	@Override
	public String toString()
	{
		return "Purchase. Json: " + json;
	}

	public static final class PurchaseState
	{
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}
}
