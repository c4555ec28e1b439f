/*
 * Application subclass that adds nothing to the framework's own onCreate.
 */
package com.zaldarix.sprt;

import android.app.Application;

public class SprtApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
