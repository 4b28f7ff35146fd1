/*
 * Tests the billing extension against the library's store, with purchases signed in the test.
 * Before each test a fresh RSA key pair is made, its public key is kept in base64 for iab_init,
 * and four products, two in-app and two subscriptions, are registered. buy records a signed
 * purchase for the device's account, so it must run before init for init to find it.
 */
package com.jaldania.space_building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

public class StoreTest extends GameTest
{
	private KeyPair keys;
	private String key;

	@Before
	public void makeKeys() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		// NO_WRAP keeps the key on one line for the quoted argument; verifyPurchase decodes it
		// again as the app's key.
		key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		// Products must be added before init, since adds after it are refused with 0.0.
		run("gm_IAB iab_add_innap \"coins_small\"", "gm_IAB iab_add_innap \"no_ads\"", "gm_IAB iab_add_sub \"vip_month\"", "gm_IAB iab_add_sub \"vip_year\"");
	}

	// the account of this device buys a product, signed with the test's key, or with another one
	private Purchase buy(String product, String token, boolean signed_by_store) throws Exception
	{
		// The signature covers exactly these JSON bytes, the same bytes verifyPurchase checks.
		String json = "{\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		// A purchase not signed by the store gets a fresh key of its own, so it can't verify
		// against the app's key.
		signature.initSign(signed_by_store ? keys.getPrivate() : KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		signature.update(json.getBytes());
		Purchase purchase = new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
		PlayStore.addPurchase(RunnerActivity.CurrentActivity, purchase);
		return purchase;
	}

	private String init()
	{
		// The wait lets the connection and the first queries finish.
		return run("gm_IAB iab_init \"" + key + "\"", "wait 300");
	}

	@Test
	public void connectsAndGetsReady()
	{
		String out = init();
		// Init raises two async 66 events, ready and History; resume and price_request each also
		// report update_purchases.
		assertTrue(out.contains("async 66 {id=IAB, status=ready}"));
		assertTrue(out.contains("async 66 {id=IAB, status=History}"));
		assertTrue(run("resume").contains("status=update_purchases"));
		assertTrue(run("gm_IAB price_request", "wait 5300").contains("status=update_purchases"));
	}

	@Test
	public void productsAddedAfterInitAreRefused()
	{
		// coins_small was already added in makeKeys, so the repeat is refused with 0.0 and prints
		// nothing more.
		assertEquals("call gm_IAB.iab_add_innap(\"coins_small\") -> 0.0\n", run("gm_IAB iab_add_innap \"coins_small\""));
		init();
		assertTrue(run("gm_IAB iab_add_innap \"coins_large\"").endsWith("-> 0.0\n"));
		assertTrue(run("gm_IAB iab_get_price \"coins_large\"").endsWith("-> 0.0\n"));
	}

	@Test
	public void showsPricesFromTheListing()
	{
		// Before init the price is 0.0 and the currency code USD. After it, prices come from the
		// listing, with an intro price for vip_year; an unknown product stays 0.0.
		assertTrue(run("gm_IAB iab_get_price \"coins_small\"").endsWith("-> 0.0\n"));
		assertTrue(run("gm_IAB iab_get_code \"coins_small\"").endsWith("-> USD\n"));
		init();
		assertTrue(run("gm_IAB iab_get_price \"coins_small\"").endsWith("-> 0.99 USD\n"));
		assertTrue(run("gm_IAB iab_get_price_intro \"vip_year\"").endsWith("-> 9.99 USD\n"));
		assertTrue(run("gm_IAB iab_get_code \"vip_month\"").endsWith("-> USD\n"));
		assertTrue(run("gm_IAB iab_get_price \"unknown\"").endsWith("-> 0.0\n"));
	}

	@Test
	public void purchaseIsNotPaid()
	{
		init();
		// The purchase isn't paid, so it ends in buy_cancel; nothing is owned, so nothing is
		// replaced.
		assertTrue(run("gm_IAB iab_purchase \"no_ads\"").contains("async 66 {id=IAB, status=buy_cancel}"));
		assertTrue(run("gm_IAB iab_purchase \"vip_month\"").contains("status=buy_cancel"));
		assertEquals(0, logged("replacing purchase"));
	}

	@Test
	public void subscriptionUpgradesTheOneOwned() throws Exception
	{
		buy("vip_month", "token_month", true);
		init();
		run("gm_IAB iab_purchase \"vip_year\"");
		// Owning vip_month makes the vip_year flow name that purchase's token for replacement.
		assertEquals(1, logged("billing flow for vip_year, replacing purchase token_month"));
	}

	@Test
	public void ownsOnlyPurchasesWhoseSignatureVerifies() throws Exception
	{
		Purchase owned = buy("no_ads", "token_1", true);
		buy("vip_month", "token_2", false);
		init();
		// Only the purchase that verifies is owned, and init acknowledges it.
		assertTrue(run("gm_IAB iab_is_purchased \"no_ads\"").endsWith("-> 1.0\n"));
		assertTrue(run("gm_IAB iab_is_purchased \"vip_month\"").endsWith("-> 0.0\n"));
		assertTrue(owned.isAcknowledged());
		// The key iab_init stored is static, so direct checks use it: empty data, an empty
		// signature, a changed token and a signature that isn't base64 each give false.
		assertFalse(billing_security.verifyPurchase("", owned.getSignature()));
		assertFalse(billing_security.verifyPurchase(owned.getOriginalJson(), ""));
		assertFalse(billing_security.verifyPurchase(owned.getOriginalJson().replace("token_1", "token_9"), owned.getSignature()));
		assertFalse(billing_security.verifyPurchase(owned.getOriginalJson(), "not base64 at all"));
	}

	@Test
	public void consumesOwnedInappProducts() throws Exception
	{
		buy("coins_small", "token_1", true);
		buy("vip_month", "token_2", true);
		init();
		// Consuming an owned in-app product succeeds once; afterwards it isn't owned, and a second
		// consume fails, as do a subscription and an unknown product.
		assertTrue(run("gm_IAB iab_consume \"coins_small\"").contains("async 66 {id=IAB, status=consume, result=successful}"));
		assertTrue(run("wait 100", "gm_IAB iab_is_purchased \"coins_small\"").endsWith("-> 0.0\n"));
		assertTrue(run("gm_IAB iab_consume \"coins_small\"").contains("result=fail"));
		assertTrue(run("gm_IAB iab_consume \"vip_month\"").contains("result=fail"));
		assertTrue(run("gm_IAB iab_consume \"unknown\"").contains("result=fail"));
	}

	@Test
	public void consumesEveryOwnedProductForDebug() throws Exception
	{
		buy("coins_small", "token_1", true);
		buy("no_ads", "token_2", true);
		init();
		String out = run("gm_IAB iab_all_consume_debug", "wait 100");
		// Pieces minus one counts the successful results: both owned in-app products, so 2.
		assertEquals(2, out.split("result=successful").length - 1);
		assertTrue(run("gm_IAB iab_is_purchased \"no_ads\"").endsWith("-> 0.0\n"));
	}

	@Test
	public void remembersPurchaseHistory() throws Exception
	{
		// History is 0.0 before any purchase and 1.0 once init finds it; a product never bought
		// stays 0.0.
		assertTrue(run("gm_IAB iab_get_history \"no_ads\"").endsWith("-> 0.0\n"));
		buy("no_ads", "token_1", true);
		init();
		assertTrue(run("gm_IAB iab_get_history \"no_ads\"").endsWith("-> 1.0\n"));
		assertTrue(run("gm_IAB iab_get_history \"coins_small\"").endsWith("-> 0.0\n"));
	}

	@Test
	public void updatesWhenTheStoreHasANewerVersion() throws Exception
	{
		// With no store setting, argument 1 gives Immediate_close first and Last_ver the next
		// time. With a store listing of version 3, argument 0 gives Flexible_close; after Init
		// starts the update, the check answers Last_ver.
		assertTrue(run("popUp check_update_ver 1").contains("event=Immediate_close"));
		assertTrue(run("popUp check_update_ver 1").contains("event=Last_ver"));
		setting("play.store", "store.json", "{\"versionCode\": 3, \"products\": []}");
		assertTrue(run("popUp check_update_ver 0").contains("event=Flexible_close"));
		run("popUp Init");
		assertEquals(1, logged("Begin autoupdate installation."));
		assertTrue(run("popUp check_update_ver 0").contains("event=Last_ver"));
	}

	@Test
	public void ratesTheGameOnItsStorePage()
	{
		run("tz_class rateApp");
		Intent intent = shadowOf(RunnerActivity.CurrentActivity).getNextStartedActivity();
		// rateApp opens the store page of the game's own package.
		assertEquals("market://details?id=com.jaldania.space_building", intent.getDataString());
	}
}
