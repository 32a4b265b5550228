/*
 * Registers a receiver for Wi-Fi network state changes in onCreate and unregisters it in
 * onDestroy, so it hears events only while the service exists. Each connected event logs the
 * current SSID and shows it in a toast. onBind returns null, so the service can be started but not
 * bound.
 */
package cn.com.syretix.goskyxyzc.activities.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.com.syretix.goskyxyzc.activities.WIFIConnectionManager;

/**
 * Follows the Wi-Fi connection while running and names the network when a connection comes up.
 */
public class WiFiListenerService extends Service {
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Disconnecting, connecting and disconnected states are ignored; only a connected
            // state reads the SSID.
            if (info != null && info.isConnected()) {
                String ssid = WIFIConnectionManager.getInstance(context).getWifiManager().getConnectionInfo().getSSID();
                Log.e("SSID", ssid);
                Toast.makeText(context, "已连接WIFI: " + ssid, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
