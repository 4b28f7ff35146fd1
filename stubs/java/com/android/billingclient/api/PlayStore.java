// Stand-in for the Play Store's side of billing and in-app update: the game's store listing, read from the
// JSON file named by the property play.store (published versionCode, products as Play's SkuDetails JSON),
// and what this device's account owns and has bought. Nothing is owned unless a test's own call adds it.
package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PlayStore
{
	private static PlayStore store;
	private final Context device;
	final List<Purchase> owned = new ArrayList<>();
	final List<Purchase> history = new ArrayList<>();

	private PlayStore(Context device)
	{
		this.device = device;
	}

	// the store as this device (a new one for each new application) sees it
	static synchronized PlayStore of(Context context)
	{
		Context app = context.getApplicationContext();
		if(store == null || store.device != app) store = new PlayStore(app);
		return store;
	}

	public static JSONObject listing()
	{
		try
		{
			return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("play.store", "stubs/play/store.json")))));
		} catch (Exception e)
		{
			throw new IllegalStateException("Play Store listing unreadable: " + e, e);
		}
	}

	static JSONArray products()
	{
		return listing().optJSONArray("products");
	}

	static String type(JSONArray products, String productId)
	{
		for(int i = 0; i < products.length(); i++)
		{
			if(products.optJSONObject(i).optString("productId").equals(productId)) return products.optJSONObject(i).optString("type");
		}
		return "";
	}

	// a test's own call: the account of this device has bought this signed purchase
	public static synchronized void addPurchase(Context context, Purchase purchase)
	{
		PlayStore store = of(context);
		store.owned.add(purchase);
		store.history.add(purchase);
	}
}
