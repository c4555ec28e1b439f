/*
 * Runnable that calls SprtActivity.InputDialog with argument 1 when run.
 */
package com.zaldarix.sprt;

final class OkCancelAlertTask implements Runnable
{
    public void run()
    {
		SprtActivity.InputDialog(1);
    }
}
