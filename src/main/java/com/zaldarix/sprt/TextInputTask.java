/*
 * Runnable that calls SprtActivity.InputDialog with argument 2 when run.
 */
package com.zaldarix.sprt;

final class TextInputTask implements Runnable
{
    public void run()
    {
		SprtActivity.InputDialog(2);
    }
}
