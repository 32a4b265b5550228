/*
 * Covers the older start screen LoginoldActivity and the customer-service tab. The screen's
 * progress bar advances over time and stops once the activity is destroyed. Its two buttons open
 * SDFileActivity, type 1 for photos and type 0 for videos. It also starts WiFiListenerService,
 * which toasts and logs the SSID when a Wi-Fi connected broadcast arrives and ignores broadcasts
 * after it is destroyed. The customer-service test only checks, through log output, that a WeChat
 * request was attempted and refused by the SDK.
 */
package cn.com.syretix.goskyxyzc.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ProgressBar;

import cn.com.syretix.goskyxyzc.R;
import cn.com.syretix.goskyxyzc.activities.service.WiFiListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginoldActivityTest {
    @Test
    public void oldStartScreenAndWifiListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoginoldActivity> screen = Robolectric.buildActivity(LoginoldActivity.class,
                new Intent(app, LoginoldActivity.class).putExtra("isTrue", 1)).setup();
        LoginoldActivity a = screen.get();
        ProgressBar bar = a.findViewById(R.id.progressBarlogin);
        // Reaching 3 shows the bar is updated repeatedly in the background; the loop waits up to
        // about 5 s.
        for (int n = 0; n < 50 && bar.getProgress() < 3; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(bar.getProgress() >= 3);
        a.findViewById(R.id.img_button).performClick();
        a.findViewById(R.id.vedio_button).performClick();
        // The photo button was clicked first, so counting down from 1 matches the queue order:
        // type 1, then type 0.
        for (int type = 1; type >= 0; type--) {
            Intent gallery = shadowOf(a).getNextStartedActivity();
            assertEquals(SDFileActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(type, gallery.getIntExtra("type", -1));
        }
        screen.destroy();
        // The first sleep and idle drain any update already queued at destroy; after that, 300 ms
        // more must leave the progress unchanged.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int left = bar.getProgress();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, bar.getProgress());

        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(WiFiListenerService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run services named in startService, so the test builds the service
        // itself from the intent the activity sent.
        ServiceController<WiFiListenerService> service = Robolectric.buildService(WiFiListenerService.class, started).create();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CamNet");
        // The service reads the SSID from the WifiManager's connection info, which is set here on
        // the shadow.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Intent up = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(up);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CamNet"));
        // At least two entries are expected under the SSID tag, and the second must name the
        // network.
        assertTrue(ShadowLog.getLogsForTag("SSID").get(1).msg.contains("CamNet"));
        int toasts = ShadowToast.shownToastCount();
        // After destroy the service must no longer react, so resending the same broadcast adds no
        // toast.
        service.destroy();
        app.sendBroadcast(up);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void customerServiceTriesWeChat() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_cs).performClick();
        main.findViewById(R.id.cs_btu).performClick();
        assertEquals("csActivity", ShadowLog.getLogsForTag("Intent").get(0).msg);
        // The third entry under the SDK tag must report that sendReq failed, since no WeChat app
        // answers inside the test.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").get(2).msg.startsWith("sendReq failed"));
    }
}
