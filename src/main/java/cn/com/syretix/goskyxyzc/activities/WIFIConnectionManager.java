/*
 * Wraps the system WifiManager, looked up through the application context; getInstance builds a
 * new wrapper on every call rather than sharing one.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Gives access to the system Wi-Fi manager.
 */
public class WIFIConnectionManager {
    private WifiManager mWifiManager;

    private WIFIConnectionManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WIFIConnectionManager getInstance(Context context) {
        return new WIFIConnectionManager(context);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }
}
