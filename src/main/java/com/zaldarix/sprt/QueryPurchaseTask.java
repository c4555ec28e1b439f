/*
 * Runnable passing the stored s_query_id and s_query_user to SprtActivity.own.queryPurchase.
 */
package com.zaldarix.sprt;

final class QueryPurchaseTask implements Runnable
{
    public void run()
    {
    	SprtActivity.own.queryPurchase(SprtActivity.s_query_id, SprtActivity.s_query_user);
    }
}
