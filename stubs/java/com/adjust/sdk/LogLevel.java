/*
 * Stand-in for the Adjust SDK's LogLevel (an ad-attribution service's SDK, com.adjust.sdk:
 * adjust-android), which no registry serves here.
 */
package com.adjust.sdk;

public enum LogLevel {
	/**
	 * The SDK has more levels.
	 */
	VERBOSE, SUPPRESS
}
