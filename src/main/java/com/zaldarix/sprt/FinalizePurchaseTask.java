/*
 * Calls finalizePurchase on the activity with the values staged in s_finalize_id and
 * s_finalize_fox.
 */
package com.zaldarix.sprt;

final class FinalizePurchaseTask implements Runnable
{
    public void run()
    {
    	SprtActivity.own.finalizePurchase(SprtActivity.s_finalize_id, SprtActivity.s_finalize_fox);
    }
}
