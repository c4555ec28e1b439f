/*
 * Runnable that calls SprtActivity.own.queryProduct with the stored s_query_id.
 */
package com.zaldarix.sprt;

final class QueryProductTask implements Runnable
{
    public void run()
    {
    	SprtActivity.own.queryProduct(SprtActivity.s_query_id);
    }
}
