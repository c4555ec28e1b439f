package com.zaldarix.sprt;

final class SprtActivity$20 implements Runnable
{
    /**
     * Opens the input dialog in style 2.
     */
    public void run()
    {
		SprtActivity.InputDialog(2);
    }
}
