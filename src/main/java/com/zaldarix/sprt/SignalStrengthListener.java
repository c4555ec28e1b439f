/*
 * Turns each signal strength update into an ASU value from 0 to 31 in SprtActivity.asu, for
 * whichever network is active and connected. Wi-Fi uses the link RSSI, GSM uses the reported value
 * as is, and any other mobile network uses the EVDO dBm, else the CDMA dBm. Values from dBm follow
 * round((113 + dBm) / 2).
 */
package com.zaldarix.sprt;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStrengthListener extends PhoneStateListener
{
	// コンストラクタ
	SignalStrengthListener(SprtActivity activity)
	{
		// 引数の退避
		this.activity = activity;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		// Reset first, so no connectivity manager, no active network or a type other than
		// connected Wi-Fi or mobile leaves 0.
		SprtActivity.asu = 0;
	    if (activity._connectivityManager != null) {
	    	NetworkInfo netInfo = activity._connectivityManager.getActiveNetworkInfo();
	    	if (netInfo != null) {
		    	if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
		    		if (activity._wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
		    			WifiInfo wifiInfo = activity._wifiManager.getConnectionInfo();
		    			int rssi = wifiInfo.getRssi();
		    			// Example: RSSI -65 gives (113 - 65) / 2 = 24.
		    			SprtActivity.asu = Math.round((113.0f + rssi) / 2.0f);
		    		}
		    	} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected()) {
		            if (signalStrength.isGsm()) {
		            	SprtActivity.asu = signalStrength.getGsmSignalStrength();
		            } else {
		                // Stays -113, which maps to 0, when neither EVDO nor CDMA reports a
		                // negative dBm.
		                int dbm = -113;
		                if (signalStrength.getEvdoDbm() < 0) {
		                    dbm = signalStrength.getEvdoDbm();
		                } else if (signalStrength.getCdmaDbm() < 0) {
		                    dbm = signalStrength.getCdmaDbm();
		                }
		                SprtActivity.asu = Math.round((113.0f + dbm) / 2.0f);
		            }
		    	}
		    	// The clamp covers every path with a network: dBm -120 gives round(-3.5) = -3,
		    	// raised to 0; dBm -49 gives 32, and a GSM value above 31, are both cut to 31.
		    	if (SprtActivity.asu < 0) SprtActivity.asu = 0;
		    	if (SprtActivity.asu > 31) SprtActivity.asu = 31;
	    	}
	    }
	}

	final SprtActivity activity;
}
