/*
 * Stand-in for the Adjust SDK's AdjustEvent (an ad-attribution service's SDK, com.adjust.sdk:
 * adjust-android), which no registry serves here: an event token with its revenue and parameters.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	final String token;
	Double revenue;
	String currency;
	final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
	final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();

	public AdjustEvent(String token) {
		this.token = token;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	public void addPartnerParameter(String key, String value) {
		partnerParameters.put(key, value);
	}

	@Override
	public String toString() {
		return "token=" + token + " revenue=" + revenue + " currency=" + currency
				+ " callback=" + callbackParameters + " partner=" + partnerParameters;
	}
}
