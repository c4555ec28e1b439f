package com.zaldarix.billing;

/**
 * Told on the UI thread when IabHelper.queryInventoryAsync has finished; inventory is null on failure.
 */
public interface QueryInventoryFinishedListener {
    /**
     * The result is OK whenever inventory is non-null.
     */
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
