/*
 * Stand-in for the store's billing service (the app store's in-app billing v3 service, bound
 * through the action com.android.vending.billing.InAppBillingService.BIND in the package
 * com.android.vending), which no registry serves here. It answers unpaid: it holds no product
 * and no purchase until a test's own call (addProduct, addPurchase) adds one. It has no buy
 * screen: a buy intent opens nothing that pays, so a buy ends with the canceled result of a
 * closed screen and no purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreService extends Service {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    // Product details JSON by sku; purchases by token as {sku, purchase JSON, signature}.
    static final Map<String, String> products = new LinkedHashMap<String, String>();
    static final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

    /** Adds a product (details JSON as the store gives it: productId, price, title, description). */
    public static synchronized void addProduct(String skuDetailsJson) throws JSONException {
        products.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
    }

    /** Adds an owned purchase (JSON with productId and purchaseToken) with its signature. */
    public static synchronized void addPurchase(String purchaseJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        purchases.put(o.getString("purchaseToken"), new String[] { o.getString("productId"), purchaseJson, signature });
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
    }

    static boolean owned(String sku) {
        for (String[] p : purchases.values()) if (p[0].equals(sku)) return true;
        return false;
    }

    final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Subscriptions ("subs") count as unavailable here, though the store supports them.
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                b.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return b;
            }
            ArrayList<String> details = new ArrayList<String>();
            synchronized (StoreService.class) {
                for (String sku : skus) if (products.containsKey(sku)) details.add(products.get(sku));
            }
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            synchronized (StoreService.class) {
                if (!products.containsKey(sku)) {
                    b.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                    return b;
                }
                if (owned(sku)) {
                    b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return b;
                }
            }
            // The buy screen that this intent names is not here: nothing pays.
            Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            b.putInt("RESPONSE_CODE", OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreService.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (StoreService.class) {
                for (String[] p : purchases.values()) {
                    skus.add(p[0]);
                    data.add(p[1]);
                    signatures.add(p[2]);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StoreService.class) {
                return purchases.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
