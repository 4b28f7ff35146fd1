// Stand-in for Google Play Billing's BillingClient, on the store of PlayStore: connecting answers OK, sku
// details come from the listing, a billing flow answers unpaid (USER_CANCELED), purchases and history are
// what the account owns and has bought, consume and acknowledge act on what is owned. Listeners run on the
// main looper as the real ones do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
	private final Handler main = new Handler(Looper.getMainLooper());
	private final PlayStore store;
	private final PurchasesUpdatedListener listener;
	private boolean ready = false;

	private BillingClient(Context context, PurchasesUpdatedListener listener)
	{
		this.store = PlayStore.of(context);
		this.listener = listener;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder(context);
	}

	public void startConnection(BillingClientStateListener stateListener)
	{
		main.post(() -> {
			ready = true;
			stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
		});
	}

	public boolean isReady()
	{
		return ready;
	}

	/**
	 * There is no ready check here or in the other calls, so they answer OK even before
	 * startConnection's posted task has run, where the real client reports the service as
	 * disconnected.
	 */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener)
	{
		List<SkuDetails> list = new ArrayList<>();
		JSONArray products = PlayStore.products();
		for(int i = 0; i < products.length(); i++)
		{
			try
			{
				SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
				if(details.getType().equals(params.type) && params.skus.contains(details.getSku())) list.add(details);
			} catch (Exception e)
			{
				Log.e("yoyo", "Play Store: bad product in listing: " + e);
			}
		}
		main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener)
	{
		List<Purchase> list = of_type(store.owned, type);
		main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener)
	{
		List<PurchaseHistoryRecord> list = new ArrayList<>();
		for(Purchase purchase : of_type(store.history, type)) list.add(new PurchaseHistoryRecord(purchase));
		main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		String replacing = params.subscriptionUpdateParams == null ? "" : ", replacing purchase " + params.subscriptionUpdateParams.oldPurchaseToken;
		Log.i("yoyo", "Play Store: billing flow for " + params.skuDetails.getSku() + replacing + ": not paid");
		main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener)
	{
		Purchase purchase = owned(params.purchaseToken);
		if(purchase != null) store.owned.remove(purchase);
		int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener)
	{
		Purchase purchase = owned(params.purchaseToken);
		if(purchase != null) purchase.acknowledged = true;
		int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
	}

	private Purchase owned(String purchaseToken)
	{
		for(Purchase purchase : store.owned) if(purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
		return null;
	}

	private static List<Purchase> of_type(List<Purchase> purchases, String type)
	{
		List<Purchase> list = new ArrayList<>();
		JSONArray products = PlayStore.products();
		for(Purchase purchase : purchases) if(PlayStore.type(products, purchase.getSkus().get(0)).equals(type)) list.add(purchase);
		return list;
	}

	public static class Builder
	{
		private final Context context;
		private PurchasesUpdatedListener listener;

		Builder(Context context)
		{
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		/**
		 * This build checks nothing, while the real one throws when no listener is set or
		 * enablePendingPurchases was not called. A missing listener shows up here only when
		 * launchBillingFlow's posted callback runs on null.
		 */
		public BillingClient build()
		{
			return new BillingClient(context, listener);
		}
	}

	public static final class BillingResponseCode
	{
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType
	{
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}
}
