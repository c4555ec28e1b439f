/*
 * Parses one product-details JSON string into fields when constructed and exposes some of them
 * through getters, keeping the raw text for toString. Keys missing from the JSON become empty
 * strings because optString is used. Text that is not a JSON object makes the constructor throw
 * JSONException.
 */
package com.zaldarix.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
