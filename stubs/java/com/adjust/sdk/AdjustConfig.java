/*
 * Stand-in for the Adjust SDK's AdjustConfig (an ad-attribution service's SDK, com.adjust.sdk:
 * adjust-android), which no registry serves here: the app token, environment and log level that
 * Adjust.onCreate takes.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	LogLevel logLevel;

	/**
	 * Ignores context, which the SDK keeps.
	 */
	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
