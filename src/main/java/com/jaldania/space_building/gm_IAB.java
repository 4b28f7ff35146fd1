/*
 * Wraps the Play Billing client for a GameMaker runner and reports every outcome to the game as
 * async events, each a map with id "IAB" and a status, posted on RunnerActivity.ViewHandler.
 * Product ids are registered with iab_add_innap and iab_add_sub before iab_init. iab_init builds
 * the client and connects on a background thread. A successful setup fetches SKU details for both
 * lists, and once both replies arrive, query_purchases rebuilds pur_map, flips ready, starts a
 * periodic refresh and loads purchase history. Most game-facing getters return fixed defaults
 * until ready is true, and the purchase and consume paths refresh pur_map through query_purchases.
 */
package com.jaldania.space_building;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.yoyogames.runner.RunnerJNILib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class gm_IAB extends RunnerSocial
{
	/**
	 * Value passed as the event type with every async map this class posts.
	 */
	private static final int EVENT_OTHER_SOCIAL =70;
	private static final int EVENT_OTHER_WEB_IAP=66;
	private static final String TAG = "yoyo";
	/**
	 * Created once in iab_init; null before that, which price_request checks for.
	 */
	private BillingClient client;
	/**
	 * Runs the periodic purchase refresh, scheduled once when ready first becomes true.
	 */
	final Timer time = new Timer();
	/**
	 * One-shot reconnect delays from price_request.
	 */
	final Timer time_connect = new Timer();
	/**
	 * Opened on every iab_init call; holds the saved purchase-history list under the key "hist".
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Registered product ids, read as the SKU lists on billing setup; iab_add_innap and
	 * iab_add_sub fill them only before initialization.
	 */
	ArrayList<String> iap_list = new ArrayList<String>();
	ArrayList<String> sub_list = new ArrayList<String>();
	/**
	 * Product ids from purchase history that match a registered list; appended by
	 * IAB_check_history and saved to preferences.
	 */
	ArrayList<String> history_list = new ArrayList<String>();
	/**
	 * Set by iab_init once the connection thread starts; query_purchases does nothing before then.
	 */
	Boolean initialized = false;
	/**
	 * True between a successful setup and a disconnect; query_purchases needs it.
	 */
	Boolean connect = false;
	/**
	 * Becomes true after the first completed purchase query and never resets; most public calls
	 * return defaults until then.
	 */
	Boolean ready = false;
	/**
	 * These two flags record which SKU detail query has replied, so product_ready runs only after
	 * both are in.
	 */
	Boolean subs_get = false;
	Boolean iap_get = false;
	/**
	 * SKU id to details for both product types, filled by the detail queries; prices and purchase
	 * launches read it.
	 */
	HashMap<String, SkuDetails> product_map = new HashMap<>();
	/**
	 * SKU id to verified, purchased Purchase; replaced whole on each query so entries that are
	 * gone disappear.
	 */
	HashMap<String, Purchase> pur_map = new HashMap<>();

	@Override
	public void onResume()
	{
		log("PURCHASE RESUME");
		query_purchases();
	}

	/**
	 * Reconnects 5000 ms later on a timer thread. A successful setup runs the SKU detail queries
	 * again, and with both flags already true each reply triggers product_ready.
	 */
	public void price_request()
	{
		if(client != null)
		{
			time_connect.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					client.startConnection(clientStateListener);
				}
			}, 5000);
		}
	}

	private void log(String toLog ){
		Log.i(TAG,"IAB: "+toLog);
	}

	private void product_ready()
	{
		log("product ready info");
		query_purchases();
	}


	private BillingClientStateListener clientStateListener = new BillingClientStateListener()
	{
		@Override
		public void onBillingSetupFinished(BillingResult billingResult)
		{
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
			{
				log("billing connect successful");
				connect = true;

				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				// In-app and subscription ids need separate queries because each query takes a
				// single SKU type.
				params.setSkusList(iap_list).setType(BillingClient.SkuType.INAPP);
				client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list)
					{
						if(list != null)
						{
							for (SkuDetails skuDetails : list)
							{
								product_map.put(skuDetails.getSku(), skuDetails);
							}
						}
						iap_get = true;
						// Whichever detail reply arrives second finds the other flag set and
						// continues to the purchase query.
						if(subs_get) product_ready();
					}
				});

				SkuDetailsParams.Builder param1 = SkuDetailsParams.newBuilder();
				param1.setSkusList(sub_list).setType(BillingClient.SkuType.SUBS);
				client.querySkuDetailsAsync(param1.build(), new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list)
					{
						if(list != null)
						{
							for (SkuDetails skuDetails : list)
							{
								product_map.put(skuDetails.getSku(), skuDetails);
							}
						}
						subs_get = true;
						if(iap_get) product_ready();
					}
				});
			}
		}
		@Override
		public void onBillingServiceDisconnected()
		{
			log( "connect fail");
			// Clearing the flag stops query_purchases, including the timer refresh, until a later
			// setup succeeds.
			connect = false;
		}
	};
	private PurchasesUpdatedListener updatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			Log.i("yoyo","onPurchasesUpdated");
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null) {
				query_purchases();
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				// A cancel gives "buy_cancel"; any other non-OK code, or OK with a null list,
				// gives "buy_error".
				RunnerActivity.ViewHandler.post(new Runnable(){
					public void run(){
						int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
						RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "buy_cancel");
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
					}
				});
			} else {
				RunnerActivity.ViewHandler.post(new Runnable(){
					public void run(){
						int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
						RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
						RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "buy_error");
						RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
					}
				});
			}
		}
	};





	/**
	 * Chains two async queries, INAPP first and then SUBS from inside its callback, so plist holds
	 * both kinds before pur_map is rebuilt.
	 */
	private void query_purchases()
	{

		if (initialized == false) return;
		if (connect == false) return;
		PurchasesResponseListener listInapp = new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
			{
				if (client.isReady())
				{
					log("BILLING READY TO USE");
				} else
				{
					log("Billing dont ready to use");
				}
				// Captured by the SUBS callback below, which appends to it and then reads the
				// combined list.
				ArrayList<Purchase> plist = new ArrayList<>();
				log("PURCHASE ARRAY : " +list.toString());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!= null)
				{
					for(Purchase purchase: list)
					{
						plist.add(purchase);
					}

				}
				PurchasesResponseListener listSubs = new PurchasesResponseListener()
				{
					@Override
					public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
					{
						log("PURCHASE ARRAY1 : " +list.toString());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!= null) {

							for(Purchase purchase: list)
							{
								plist.add(purchase);
							}

						}
						HashMap<String, Purchase> new_map = new HashMap<>();

						for(Purchase pur:plist)
						{
							log("plist sub = "+ pur.getOriginalJson() );

							// Pending and other non-purchased states are left out, so they never
							// count as owned.
							if(pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
							{
								// Purchases that billing_security.verifyPurchase rejects are
								// skipped and never acknowledged.
								if(billing_security.verifyPurchase(pur.getOriginalJson(), pur.getSignature()) == false)continue;
								if(pur.isAcknowledged() == false)aknowledged_pur(pur);
								log("add product to purchase "+pur.getSkus().get(0));
								// Keyed by the first SKU only; a second purchase with the same
								// first SKU replaces the earlier entry.
								new_map.put(pur.getSkus().get(0), pur);
							}
						}
						log("Update purchases");
						RunnerActivity.ViewHandler.post(new Runnable(){
							public void run(){
								int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "update_purchases");
								RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
							}
						});

						pur_map = new_map;
						// Runs only on the first completed query: posts "ready" and schedules the
						// refresh every 300000 ms (5 minutes), first run after one period, so
						// later passes skip it and do not stack timers.
						if(ready == false)
						{
							log("ready  purchases");
							ready = true;
							RunnerActivity.ViewHandler.post(new Runnable(){
								public void run(){
									int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
									RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
									RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "ready");
									RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
								}
							});
							time.schedule(new TimerTask()
							{
								@Override
								public void run()
								{
									log("Timer update_purchases " );
									query_purchases();
								}
							},5*60*1000,5*60*1000);
						}
						// Called after ready is set so its own ready check passes on the first
						// pass too.
						IAB_check_history();
					}
				};

				client.queryPurchasesAsync(BillingClient.SkuType.SUBS,listSubs);
			}
		};
		client.queryPurchasesAsync(BillingClient.SkuType.INAPP,listInapp);


	}
	/**
	 * Consumes every owned in-app product, one request each, and posts one "consume" event per
	 * reply before refreshing purchases.
	 */
	public void iab_all_consume_debug() {
		if(ready == false)return;
		for(int i =0; i<  iap_list.size();i++)
		{
			Purchase pur = pur_map.get(iap_list.get(i));
			if(pur != null)
			{
				String purchaseToken = pur.getPurchaseToken();
				ConsumeParams consumeParams = ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
				ConsumeResponseListener listener = new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
						RunnerActivity.ViewHandler.post(new Runnable(){
							public void run(){
								int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "consume");
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "result", "successful");
								RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
							}
						});
						query_purchases();
					}
				};
				client.consumeAsync(consumeParams, listener);
			}
		}
	}
	/**
	 * Returns 1 only when a consume request was sent. Returns 0 before ready without any event.
	 * Returns 0 with a "fail" event when the id is not a registered in-app product or is not in
	 * pur_map.
	 */
	public double iab_consume( String product) {
		if(ready == false)return 0;
		if(iap_list.contains(product) == false)
		{
			log("its not innap or product not exist in list");
			RunnerActivity.ViewHandler.post(new Runnable(){
				public void run(){
					int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
					RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
					RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "consume");
					RunnerJNILib.DsMapAddStringTs(dsMapIndex, "result", "fail");
					RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
				}
			});
			return 0;
		}

		Purchase pur = pur_map.get(product);
		if(pur != null)
		{
			String purchaseToken = pur.getPurchaseToken();
			ConsumeParams consumeParams = ConsumeParams.newBuilder()
					.setPurchaseToken(purchaseToken)
					.build();
			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
					RunnerActivity.ViewHandler.post(new Runnable(){
						public void run(){
							int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
							RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
							RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "consume");
							RunnerJNILib.DsMapAddStringTs(dsMapIndex, "result", "successful");
							RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
						}
					});
					// Refreshing afterwards rebuilds pur_map from the store, so the consumed item
					// can be bought again.
					query_purchases();
				}
			};
			client.consumeAsync(consumeParams, listener);
			return 1;
		}
		RunnerActivity.ViewHandler.post(new Runnable(){
			public void run(){
				int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
				RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
				RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "consume");
				RunnerJNILib.DsMapAddStringTs(dsMapIndex, "result", "fail");
				RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
			}
		});
		return 0;
	}
	/**
	 * Rounds the micro-unit price to two decimals and appends the currency code; for example
	 * 1990000 micros in USD gives 1.99, so "1.99 USD". A product missing from product_map throws
	 * inside the try and yields "0.0".
	 */
	public String iab_get_price( String product) {
		if(ready == false)return "0.0";
		try
		{
			SkuDetails sku = product_map.get(product);
			// Double.toString drops trailing zeros, so 2500000 micros gives "2.5", not "2.50".
			String price = Double.toString(Math.round(sku.getPriceAmountMicros() / 1000000.0 * 100.0) / 100.0) + " " + sku.getPriceCurrencyCode();
			return price;
		} catch (Exception e)
		{
			log(e.getMessage().toString());
			return "0.0";
		}
	}
	public String iab_get_price_intro( String product) {
		if(ready == false)return "0.0";
		try
		{
			SkuDetails sku = product_map.get(product);
			// Uses the introductory price micros but the regular currency code.
			String price = Double.toString(Math.round(sku.getIntroductoryPriceAmountMicros() / 1000000.0 * 100.0) / 100.0) + " " + sku.getPriceCurrencyCode();
			return price;
		} catch (Exception e)
		{
			log(e.getMessage().toString());
			return "0.0";
		}

	}

	/**
	 * Returns "USD" before ready, and otherwise collects the uppercase letters of the
	 * iab_get_price string; "1.99 USD" gives "USD", while the "0.0" fallback has no letters and
	 * gives an empty string.
	 */
	public String iab_get_code(String product)
	{
		if(ready == false)return "USD";
		String price = iab_get_price(product);



		String code = "";
		try {
			for (int i = 0; i < price.length(); i++) {
				String check = "QWERTYUIOPASDFGHJKLZXCVBNM";
				if (check.contains("" + price.charAt(i))) {
					code += price.charAt(i);
				}
			}
		}catch (Exception e){code = "USD";}
		return code;
	}

	/**
	 * pur_map only holds verified purchases in the PURCHASED state, so a hit here normally returns
	 * 1.
	 */
	public double iab_is_purchased(String product)
	{
		if(ready == false)return 0;
		Purchase pr = pur_map.get(product);
		if(pr == null)return 0;
		if(pr.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			{
				log("product purchase : "+pr.getSkus().get(0));
				return 1;
			}
		}

		return 0;
	}

	/**
	 * The key and preferences are set before the initialized check, so a repeat call replaces them
	 * and then returns. An empty product list returns without setting initialized, which leaves
	 * the add methods open.
	 */
	public void iab_init(final String key)
	{
		billing_security.base64EncodedPublicKey = key;

		pref = RunnerActivity.CurrentActivity.getSharedPreferences("Billing_history", 0);
		editor = pref.edit();
		if(initialized)
		{
			log("Already initialized");
			return;
		}
		if(iap_list.isEmpty() && sub_list.isEmpty())
		{
			log("Product list is empty");
			return;
		}
		// Pending purchases are enabled, but query_purchases only counts purchases in the
		// PURCHASED state.
		client = BillingClient.newBuilder(RunnerActivity.CurrentActivity).setListener(updatedListener).enablePendingPurchases().build();
		Thread thread = new Thread() {
			@Override
			public void run() {
				client.startConnection(clientStateListener);
				log("start initialization billing");
			}
		};
		thread.start();
		// Set without waiting for the connection; the add methods refuse new ids from here on.
		initialized = true;
	}

	public void iab_purchase(final String product)
	{

		// Silently does nothing before ready or for ids that have no fetched SKU details; the
		// result of the flow arrives later in updatedListener.
		if(ready == false)return;
		SkuDetails sku = product_map.get(product);
		if(sku == null)
		{
			log("product : "+product+" not intialize");
			return;
		}

		log("buy product : "+product);

		if(sku.getType().equals(BillingClient.SkuType.SUBS))
		{

			Purchase own = null;
			boolean upgrade = false;
			// Scans all registered subscriptions; if more than one is owned, the last one in
			// sub_list is the one replaced.
			for(int i = 0; i<sub_list.size(); i++)
			{
				if(iab_is_purchased(sub_list.get(i))==1)
				{
					own = pur_map.get(sub_list.get(i));
					upgrade = true;
				}
			}
			if(own != null)
			{
				log("old sku : "+own.toString());
			}
			if(upgrade == true && own != null)
			{
				try
				{
					// proration mode 1: replace immediately, crediting remaining time
					BillingFlowParams.SubscriptionUpdateParams params = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setReplaceSkusProrationMode(1).setOldSkuPurchaseToken(own.getPurchaseToken()).build();
					// The SkuDetails copy is rebuilt from its JSON and can throw, which the catch
					// only logs.
					BillingFlowParams launch = BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails(sku.getOriginalJson())).setSubscriptionUpdateParams(params).build();
					BillingResult res = client.launchBillingFlow(RunnerActivity.CurrentActivity, launch);
					res.getResponseCode();
				}
				catch (Exception e)
				{
					log(e.getMessage().toString());
				}
			}else
			{
				BillingFlowParams deal = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
				BillingResult  res = client.launchBillingFlow(RunnerActivity.CurrentActivity, deal);
				res.getResponseCode();
			}
		}else
		{
			BillingFlowParams  deal = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
			BillingResult res = client.launchBillingFlow(RunnerActivity.CurrentActivity, deal);
			res.getResponseCode();
		}
	}

	/**
	 * Returns 1 when the id is added and 0 when billing is already initialized or the id is a
	 * duplicate; ids must be added before iab_init.
	 */
	public double iab_add_sub( String product)
	{
		log("add product sub: "+ product);
		if(initialized == true)
		{
			log(" initialized add sub failed already initialized: "+product);
			return 0;
		}
		if(sub_list.contains(product))
		{
			log("sub: "+product+" already exist in list");
			return 0;
		}
		sub_list.add(product);
		return 1;
	}
	public double iab_add_innap( String product)
	{
		log("add product innap : "+product);
		if(initialized == true)
		{
			log(" initialized add iap failed already initialized: "+product);
			return 0;
		}
		if(iap_list.contains(product))
		{
			log("iap: "+product+" already exist in list");
			return 0;
		}
		iap_list.add(product);
		return 1;
	}


	/**
	 * Called from query_purchases for verified, unacknowledged purchases; the reply's response
	 * code is read and not reported to the game.
	 */
	private void aknowledged_pur(Purchase pr)
	{
		AcknowledgePurchaseParams acparams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(pr.getPurchaseToken()).build();
		AcknowledgePurchaseResponseListener acListener = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
				int res = billingResult.getResponseCode();
			}
		};
		client.acknowledgePurchase(acparams, acListener);
	}
	/**
	 * Returns 1 when the saved "hist" array contains the id. Before ready, or when the stored
	 * value is missing or does not parse, it returns 0, because parse errors land in the empty
	 * catch.
	 */
	public double iab_get_history( String product)
	{
		try
		{
			if(ready == false)return 0;

			String history = pref.getString("hist", "");
			JSONArray hl = new JSONArray(history);
			for (int i = 0; i < hl.length(); i++)
			{
				if(hl.get(i).equals(product)) return 1;
			}
		} catch (Exception e)
		{
		}

		return 0;
	}
	/**
	 * Chains two history queries, SUBS first and then INAPP, keeps only ids found in the
	 * registered lists, saves the list when it is not empty and always posts "History".
	 */
	private void IAB_check_history()
	{
		if(ready == false)return;
		PurchaseHistoryResponseListener hlistener = new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list)
			{
				if(list != null)
				{
					for (PurchaseHistoryRecord record : list)
					{
						if(record == null)continue;
						if(sub_list.contains(record.getSkus().get(0)))
						{
							history_list.add(record.getSkus().get(0));
						}
					}
				}

				PurchaseHistoryResponseListener hlistener = new PurchaseHistoryResponseListener() {
					@Override
					public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list)
					{

						if(list != null)
						{
							for (PurchaseHistoryRecord record : list)
							{
								if(record == null)continue;
								if(iap_list.contains(record.getSkus().get(0)))
								{
									history_list.add(record.getSkus().get(0));
								}
							}
						}
						// An empty result leaves any earlier saved history untouched.
						if(history_list.size()!=0)
						{
							// Stored in ArrayList.toString form, and iab_get_history parses that
							// text as a JSON array.
							String save = history_list.toString();
							editor.putString("hist", save);
							editor.commit();
						}
						RunnerActivity.ViewHandler.post(new Runnable(){
							public void run(){
								int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null, null, null);
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id","IAB" );
								RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "History");
								RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_WEB_IAP);
							}
						});
					}
				};
				client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,hlistener);
			}
		};
		client.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,hlistener);



	}
}
