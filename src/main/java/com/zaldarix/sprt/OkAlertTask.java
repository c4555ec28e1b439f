/*
 * Runnable that calls SprtActivity.InputDialog with argument 0 when run.
 */
package com.zaldarix.sprt;

final class OkAlertTask implements Runnable
{
    public void run()
    {
		SprtActivity.InputDialog(0);
    }
}
