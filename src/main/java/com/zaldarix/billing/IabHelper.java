package com.zaldarix.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (in-app billing v3): setup, inventory, purchase flow and
 * consume. Every purchase must verify against the public key given to the constructor; one that
 * doesn't is refused.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    /**
     * Billing API version, sent with every call to the service.
     */
    static final int API = 3;
    /**
     * Item type for one-time products; this is the only type this helper queries, buys or
     * consumes.
     */
    static final String INAPP = "inapp";
    // Response codes of the billing service.
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;

    /**
     * Application context, so the helper never holds on to the activity that created it.
     */
    Context context;
    String publicKey;
    /**
     * Main-looper handler; the background threads post their results through it so listeners run
     * on the UI thread.
     */
    Handler ui = new Handler(Looper.getMainLooper());
    IInAppBillingService service;
    ServiceConnection connection;
    /**
     * Set only after the service reports in-app support; checkSetup makes every billing call
     * depend on it.
     */
    boolean setupDone;
    /**
     * Request code and listener of the purchase flow in progress; each new launch replaces them.
     */
    int requestCode;
    OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    /**
     * Binds to the store's billing service; the listener hears "billing unavailable" at once when
     * the device has none, else after the service answers whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Bound explicitly to the store's package, since newer Android versions refuse to bind
        // services through implicit intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Nothing resolves the intent: the listener fails at once, no binding is attempted and
        // setupDone stays false.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Any nonzero answer, including a remote failure mapped to ERROR, reports
                    // failure and leaves setupDone false.
                    response = service.isBillingSupported(API, context.getPackageName(), INAPP);
                } catch (RemoteException e) {
                    response = ERROR;
                }
                if (response != OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped; setupDone is left as it is.
                service = null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void dispose() {
        setupDone = false;
        // Unbinds only when a connection was made; after the first call, repeated calls unbind
        // nothing.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Owned in-app items whose signature verifies, and when asked the details of those and of
     * moreItemSkus. Subscriptions are not sold here: moreSubsSkus is not queried. The store
     * answers all purchases at once, so no continuation token is followed.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        checkSetup();
        String pkg = context.getPackageName();
        Inventory inv = new Inventory();
        try {
            Bundle owned = service.getPurchases(API, pkg, INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != OK) throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."), null);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel: entry i of each belongs to the same
            // purchase.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    Purchase p = new Purchase(data.get(i), signatures.get(i));
                    // Keyed by sku, so a later purchase of the same sku replaces an earlier one.
                    inv.purchaseMap.put(p.getSku(), p);
                } else {
                    Log.w(TAG, "Purchase signature verification failed, refused: " + owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").get(i));
                }
            }
            if (!querySkuDetails) return inv;
            // Details are asked for the owned skus plus the extra ones, each sku only once.
            ArrayList<String> skus = new ArrayList<String>(inv.purchaseMap.keySet());
            if (moreItemSkus != null) {
                for (String sku : moreItemSkus) if (!skus.contains(sku)) skus.add(sku);
            }
            // Nothing to price, so getSkuDetails is not called.
            if (skus.isEmpty()) return inv;
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle details = service.getSkuDetails(API, pkg, INAPP, query);
            response = details.getInt("RESPONSE_CODE");
            if (response != OK) throw new IabException(new IabResult(response, "Error refreshing inventory (querying prices of items)."), null);
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                SkuDetails d = new SkuDetails(INAPP, json);
                inv.skuMap.put(d.getProductId(), d);
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(new IabResult(ERROR, "Remote exception while refreshing inventory."), e);
        } catch (JSONException e) {
            throw new IabException(new IabResult(ERROR, "Error parsing JSON response while refreshing inventory."), e);
        }
    }

    /** Queries owned items off the UI thread; the listener hears on the UI thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetup();
        new Thread(new Runnable() {
            public void run() {
                // Stays OK unless the query throws, in which case the exception's result replaces
                // it.
                IabResult result = new IabResult(OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    // Owned items only, without sku details.
                    inv = queryInventory(false, null, null);
                } catch (IabException e) {
                    result = e.result;
                }
                final IabResult r = result;
                final Inventory i = inv;
                ui.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store for a buy intent and starts it for a result, which handleActivityResult
     * hands to the listener; a store refusal goes to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        checkSetup();
        try {
            // The payload is handed to the store and comes back as the purchase's
            // developerPayload.
            Bundle buy = service.getBuyIntent(API, context.getPackageName(), sku, INAPP, payload);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pending = buy.getParcelable("BUY_INTENT");
            // Stored before the intent starts, so handleActivityResult can match the result and
            // find the listener.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // Empty fill-in intent and zero flags send the pending intent exactly as the store
            // built it.
            act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // Cleared so no later activity result is mistaken for this failed flow.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Remote exception while starting purchase flow."), null);
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the result of the buy intent started by launchPurchaseFlow; false for any other
     * request. A purchase that doesn't verify is reported as a failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false for a repeated result, because the listener is cleared below once a result
        // has been handled.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener is called, so each flow reports only once.
        purchaseListener = null;
        // A result without a response code counts as OK; a closed buy screen as canceled.
        int response = data != null ? data.getIntExtra("RESPONSE_CODE", OK) : resultCode == Activity.RESULT_OK ? ERROR : USER_CANCELED;
        // A response of OK still becomes canceled when the buy activity did not return RESULT_OK.
        if (response == OK && resultCode != Activity.RESULT_OK) response = USER_CANCELED;
        if (response != OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
            return true;
        }
        // data is non-null here: a null intent always yields ERROR or USER_CANCELED above.
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing json or signature also fails, because verify catches the resulting exception.
        if (!verify(json, signature)) {
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Signature verification failed."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(OK, "Success"), new Purchase(json, signature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Consumes the purchase off the UI thread; the listener hears on the UI thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetup();
        // The token is read on the calling thread, before the worker starts.
        final String token = purchase.token;
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    response = service.consumePurchase(API, context.getPackageName(), token);
                } catch (RemoteException e) {
                    response = ERROR;
                }
                final IabResult r = new IabResult(response, response == OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                ui.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    void checkSetup() {
        // Thrown to the caller rather than reported to a listener, so callers check isSetupDone or
        // catch it.
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up.");
    }

    /**
     * SHA1withRSA check of the signed data against the X.509 base64 public key; any key or
     * signature that can't be decoded simply fails.
     */
    boolean verify(String json, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            // The key is decoded on every call; a key that doesn't decode makes every purchase
            // fail verification.
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // The signature covers the UTF-8 bytes of this exact string, so the JSON must be
            // passed on unmodified.
            s.update(json.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
