package com.zaldarix.billing;

/**
 * Told on the UI thread when IabHelper.consumeAsync has finished.
 */
public interface OnConsumeFinishedListener {
    /**
     * purchase is the one given to consumeAsync; result says whether the store consumed it.
     */
    void onConsumeFinished(Purchase purchase, IabResult result);
}
