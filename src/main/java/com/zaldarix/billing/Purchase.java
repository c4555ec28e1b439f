/*
 * Parses one purchase record from the store's JSON and keeps the raw text and its signature
 * alongside the parsed fields, so both can be passed on unchanged. IabHelper builds one only after
 * that JSON and signature have verified against its public key.
 */
package com.zaldarix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the raw JSON, its signature and the parsed fields.
 */
public class Purchase {
    String json;
    String signature;
    String orderId;
    String packageName;
    String sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    /**
     * Purchase token with no getter; IabHelper.consumeAsync reads it directly to consume the
     * purchase.
     */
    String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = jsonPurchaseInfo;
        this.signature = signature;
        // Only malformed JSON throws here; each opt call below falls back to a default when its
        // key is absent, so a record missing fields still builds.
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
