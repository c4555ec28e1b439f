package com.zaldarix.billing;

/**
 * Told when IabHelper.startSetup has finished, successfully or not.
 */
public interface OnIabSetupFinishedListener {
    /**
     * result.isSuccess() exactly when the helper has set setupDone.
     */
    void onIabSetupFinished(IabResult result);
}
