package com.zaldarix.billing;

/**
 * Told when a purchase flow has finished; purchase is null unless it succeeded and verified.
 */
public interface OnIabPurchaseFinishedListener {
    /**
     * Called from handleActivityResult, or at once from launchPurchaseFlow when the flow can't
     * start.
     */
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
