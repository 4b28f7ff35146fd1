// Stand-in for Google Play Billing's SkuDetails: a product of the store listing, as Play's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	private final String json;
	private final JSONObject details;

	public SkuDetails(String json) throws JSONException
	{
		this.json = json;
		this.details = new JSONObject(json);
	}

	public String getOriginalJson()
	{
		return json;
	}

	public String getSku()
	{
		return details.optString("productId");
	}

	public String getType()
	{
		return details.optString("type");
	}

	public long getPriceAmountMicros()
	{
		return details.optLong("price_amount_micros");
	}

	public long getIntroductoryPriceAmountMicros()
	{
		return details.optLong("introductoryPriceAmountMicros");
	}

	public String getPriceCurrencyCode()
	{
		return details.optString("price_currency_code");
	}
}
