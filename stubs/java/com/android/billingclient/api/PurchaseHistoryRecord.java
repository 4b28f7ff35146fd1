// Stand-in for Google Play Billing's PurchaseHistoryRecord.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord
{
	private final Purchase purchase;

	/**
	 * This exposes only the wrapped purchase's skus, not the real record's token, time or JSON.
	 */
	PurchaseHistoryRecord(Purchase purchase)
	{
		this.purchase = purchase;
	}

	public List<String> getSkus()
	{
		return purchase.getSkus();
	}
}
