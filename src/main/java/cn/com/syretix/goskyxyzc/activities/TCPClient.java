/*
 * Sends a one-line request to the device on TCP port 8989 and logs the first line of its reply.
 * getInstance hands out one shared instance, and each getInfo call opens and closes its own socket
 * on a new thread.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import cn.com.syretix.goskyxyzc.AppSettings;

/**
 * Asks the device for its info over TCP. The answer is only logged.
 */
public class TCPClient {

    private static final String TAG = "TCPClient";
    public static final int PORT = 8989;

    private static TCPClient instance;

    public static synchronized TCPClient getInstance() {
        if (instance == null) {
            instance = new TCPClient();
        }
        return instance;
    }

    /**
     * Runs on its own thread, so the UI thread never waits for the device.
     */
    public void getInfo() throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The address is read from AppSettings on every call, so a changed device.ip
                    // property applies to the next request.
                    Socket socket = new Socket(AppSettings.deviceIp(), PORT);
                    OutputStream out = socket.getOutputStream();
                    out.write("GET INFO\n".getBytes("utf-8"));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    // readLine blocks until the device sends a newline or closes the connection;
                    // if it closes without sending a line, null is logged.
                    Log.e(TAG, "info:" + in.readLine());
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
