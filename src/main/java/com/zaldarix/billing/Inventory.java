package com.zaldarix.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and verified purchases found by one inventory query, keyed by sku.
 */
public class Inventory {
    /**
     * Only IabHelper.queryInventory fills these maps; callers read them through the getters.
     */
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // A copy, so changing the list leaves the inventory alone; its order is unspecified.
        return new ArrayList<Purchase>(purchaseMap.values());
    }
}
