/*
 * Checks a store purchase against the app's public key. The key is decoded from base64 X.509, and
 * the base64 signature must verify over the signed data's bytes with SHA1withRSA. Missing input,
 * an empty key, a failed check or any exception each log a line under the tag and give false; only
 * a signature that verifies gives true.
 */
package com.jaldania.space_building;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class billing_security
{
	private static final String TAG = "yoyo";
	// the store's base64 X.509 public key of the app, handed on by gm_IAB.iab_init
	public static String base64EncodedPublicKey = "";

	public static boolean verifyPurchase(String signedData, String signature)
	{
		if(signedData == null || signature == null || signedData.isEmpty() || signature.isEmpty() || base64EncodedPublicKey.isEmpty())
		{
			Log.i(TAG, "IAB: purchase verification failed: missing data");
			return false;
		}
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64EncodedPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			if(sig.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
			Log.i(TAG, "IAB: signature verification failed");
		} catch (Exception e)
		{
			Log.i(TAG, "IAB: purchase verification failed: " + e);
		}
		return false;
	}
}
