package cn.com.syretix.goskyxyzc;

/**
 * The two addresses the app talks to, each read in this one place. The JVM system properties
 * "server.url" and "device.ip" override the defaults.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /**
     * Base address of the app's server, ending in "/".
     */
    public static String serverUrl() {
        return System.getProperty("server.url", "https://app.example/zhumshenhuo/wechat/");
    }

    /**
     * Address of the camera device on its Wi-Fi network.
     */
    public static String deviceIp() {
        return System.getProperty("device.ip", "192.168.1.1");
    }
}
