/*
 * Robolectric tests of in-app billing: each test starts MainActivity on the device that Start.host
 * sets up, with the store service offering one product, gem, then calls SprtActivity's static
 * billing calls and checks the lines the engine was told. Buy screen results are delivered through
 * onActivityResult with request code 10001, built by paid(). Signatures are checked against the
 * helper's key, so verified() installs a helper on a key pair the test owns and signs BUY with its
 * private key. Asynchronous work is waited for by await, which polls while draining the main
 * looper.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreService;
import com.valvirio.android_googleplay.popupstory.MainActivity;
import com.valvirio.android_googleplay.popupstory.Start;
import com.zaldarix.billing.IabHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Product details the store returns for gem; description() expects these four fields, in
	 * order, in the onProduct line.
	 */
	static final String GEM = "{\"productId\":\"gem\",\"price\":\"$1\",\"title\":\"Gem\",\"description\":\"A gem\"}";
	/**
	 * Purchase data with state 0 and payload u1; verified() signs exactly these bytes, so any
	 * change here changes the signature.
	 */
	static final String BUY = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"developerPayload\":\"u1\"}";
	/**
	 * Null until verified() first runs, then reused while the static field lives.
	 */
	static KeyPair keys;

	@Before
	public void setUp() throws Exception {
		Start.host();
		// host() must come first: it binds the services and clears the engine log and the store
		// that the activity's start then uses.
		start();
		// Added after host(), whose StoreService.clear() would drop it.
		StoreService.addProduct(GEM);
	}

	static void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// setup() takes the activity through create, start and resume; idling then runs the work
		// it posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times 10 ms apart, about five seconds, draining the main looper each
		// time so posted callbacks run; the final assert fails if done never becomes true.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static Intent paid(String json, String signature) {
		// A result with response code 0 and the purchase data and signature that the helper then
		// verifies.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	/** A helper with the test's own key pair, set up as own.mHelper; returns BUY's signature. */
	static String verified() throws Exception {
		if (keys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			keys = g.generateKeyPair();
		}
		// The helper the activity built is replaced by one keyed with the Base64 X.509 encoding of
		// the test's public key; flag 0 is Base64.DEFAULT.
		SprtActivity.own.mHelper = new IabHelper(SprtActivity.own, Base64.encodeToString(keys.getPublic().getEncoded(), 0));
		SprtActivity.own.mHelper.startSetup(r -> { });
		// Lets the helper's setup finish before it is used.
		shadowOf(Looper.getMainLooper()).idle();
		// SHA1withRSA over BUY's UTF-8 bytes, which gives the signature the helper accepts for
		// BUY.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(BUY.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), 0);
	}

	// Setup with the store sets billing up; without it billing stays off and the queries fail.
	@Test
	public void setup() throws Exception {
		assertTrue(SprtActivity.own.mHelper.isSetupDone());
		// With the store's resolve info removed, a fresh start can't bind billing and leaves
		// own.mHelper null.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
		// A new MainActivity, so SprtActivity.own refers to it afterwards.
		start();
		assertNull(SprtActivity.own.mHelper);
		SprtActivity.QueryPurchase("gem", "u1");
		SprtActivity.QueryDescription("gem");
		// Two spaces: the failure message is empty when billing never started.
		assertTrue(Start.engine().contains("onPurchase null -1  null"));
		assertTrue(Start.engine().contains("onProduct null null null null"));
	}

	// QueryDescription of a product the store has, and of one it lacks.
	@Test
	public void description() throws Exception {
		SprtActivity.QueryDescription("gem");
		// coin is not in the store, so its onProduct line holds four nulls.
		SprtActivity.QueryDescription("coin");
		assertTrue(Start.engine().contains("onProduct gem $1 Gem A gem"));
		assertTrue(Start.engine().contains("onProduct null null null null"));
	}

	// QueryPurchase starts the buy screen, whose closing unpaid fails the purchase.
	@Test
	public void unpaid() throws Exception {
		SprtActivity.QueryPurchase("gem", "u1");
		// The buy screen is started with request code 10001, which its result below must carry.
		assertEquals(10001, shadowOf(SprtActivity.own).getLastIntentSenderRequest().requestCode);
		// Nothing reaches the engine until the buy screen returns.
		assertFalse(Start.engine().contains("onPurchase"));
		// A cancel with no data ends the purchase with state -1 and the response 1 message.
		shadowOf(SprtActivity.own).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertTrue(Start.engine().contains("onPurchase null -1 Purchase not completed. (response: 1) null"));
	}

	// The placeholder key refuses an owned purchase (query and recovery) and a bought one.
	@Test
	public void unverified() throws Exception {
		// The store already holds gem, signed with AAAA, which doesn't verify under the activity's
		// key.
		StoreService.addPurchase(BUY, "AAAA");
		// With gem owned, this query fails with the response 7 message checked below.
		SprtActivity.QueryPurchase("gem", "u1");
		boolean[] done = { false };
		// The activity's inventory listener is wrapped so the test knows when it has run; it must
		// pass nothing on for the unverified purchase.
		SprtActivity.own.mHelper.queryInventoryAsync((r, inv) -> {
			SprtActivity.own.mGotInventoryListener.onQueryInventoryFinished(r, inv);
			done[0] = true;
		});
		await(() -> done[0]);
		// The store is emptied so the next QueryPurchase opens the buy screen, and GEM is offered
		// again after the clear.
		StoreService.clear();
		StoreService.addProduct(GEM);
		SprtActivity.QueryPurchase("gem", "u1");
		// The buy screen returns BUY with the signature AAAA, which fails verification with the
		// response 6 message.
		shadowOf(SprtActivity.own).callOnActivityResult(10001, Activity.RESULT_OK, paid(BUY, "AAAA"));
		String e = Start.engine();
		assertTrue(e.contains("onPurchase null -1 Unable to buy item. (response: 7) null"));
		assertTrue(e.contains("onPurchase null -1 Signature verification failed. (response: 6) null"));
		// Neither the bought nor the owned purchase may reach the engine.
		assertFalse(e.contains("onPurchase gem") || e.contains("onPurchaseRecover"));
	}

	// A verified unfinished purchase reaches the engine through the inventory listener.
	@Test
	public void recovery() throws Exception {
		// An owned purchase signed with the test key, so the inventory listener passes it to the
		// engine as onPurchaseRecover.
		StoreService.addPurchase(BUY, verified());
		SprtActivity.own.mHelper.queryInventoryAsync(SprtActivity.own.mGotInventoryListener);
		await(() -> Start.engine().contains("onPurchaseRecover gem "));
	}

	// FinalizePurchase consumes the verified purchase that the store holds.
	@Test
	public void finalizes() throws Exception {
		StoreService.addPurchase(BUY, verified());
		IabHelper h = SprtActivity.own.mHelper;
		// A synchronous query without product details; getPurchase gives null once gem is no
		// longer owned.
		assertNotNull(h.queryInventory(false, null, null).getPurchase("gem"));
		SprtActivity.FinalizePurchase("gem", false);
		// The consume finishes asynchronously, so the test polls the store until gem is gone.
		await(() -> h.queryInventory(false, null, null).getPurchase("gem") == null);
	}

	// A verified purchase from the buy screen reaches the engine.
	@Test
	public void purchase() throws Exception {
		// The test key must be in place before the result arrives, since it is verified when the
		// result is handled.
		String signature = verified();
		SprtActivity.QueryPurchase("gem", "u1");
		shadowOf(SprtActivity.own).callOnActivityResult(10001, Activity.RESULT_OK, paid(BUY, signature));
		// State 0 from BUY follows the SKU; the Base64 JSON and the signature come after the
		// space.
		assertTrue(Start.engine().contains("onPurchase gem 0 "));
	}
}
