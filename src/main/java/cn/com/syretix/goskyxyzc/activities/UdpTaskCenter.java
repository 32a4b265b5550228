/*
 * Keeps one connected UDP socket to the device, shared by a receiver thread that listens for
 * datagrams and a timer that sends heartbeats. listen must run first to create the socket, and
 * heartBeatTask only sends after setSendHeartBeat(true). A datagram equal to TAKE PHOTO is posted
 * to the main looper, which calls the current OnTakePhoto listener, if any. The socket, the flag
 * and the listener are volatile because callers write them and the receiver and timer threads read
 * them.
 */
package cn.com.syretix.goskyxyzc.activities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One UDP socket towards the device: a heartbeat every second while it is on, and the device's
 * take-photo datagram passed to OnTakePhoto on the UI thread.
 */
public class UdpTaskCenter {

    private static final String TAG = "UdpTaskCenter";
    public static final String HEART_BEAT = "HEART BEAT";
    public static final String TAKE_PHOTO = "TAKE PHOTO";

    public interface OnTakePhoto {
        void takercvPhoto();
    }

    private static UdpTaskCenter instance;

    private volatile DatagramSocket socket;
    private volatile boolean sendHeartBeat = false;
    private volatile OnTakePhoto onTakePhoto;
    private Timer heartBeatTimer;

    public static synchronized UdpTaskCenter sharedCenter() {
        if (instance == null) {
            instance = new UdpTaskCenter();
        }
        return instance;
    }

    /**
     * Replaces the socket of an earlier call; its receiving thread ends when it is closed.
     */
    public synchronized void listen(String ip, int port) {
        // Closing the old socket makes its blocked receive fail, and the old loop then sees
        // isClosed and ends.
        if (socket != null) {
            socket.close();
        }
        try {
            socket = new DatagramSocket();
            // Once connected, send needs no address in the packet, and receive takes datagrams
            // only from this address and port.
            socket.connect(new InetSocketAddress(ip, port));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The thread keeps its own socket reference, so a later listen that replaces the field
        // does not move this loop onto the new socket.
        final DatagramSocket current = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                while (!current.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        current.receive(packet);
                    } catch (IOException e) {
                        continue;
                    }
                    // Only the packet's length is decoded because the buffer is reused; the text
                    // must equal TAKE PHOTO exactly, with no trailing newline.
                    String data = new String(packet.getData(), 0, packet.getLength(), Charset.forName("utf-8"));
                    Log.e(TAG, "received:" + data);
                    if (data.equals(TAKE_PHOTO)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the post runs, so one removed before
                                // then is not called.
                                if (onTakePhoto != null) {
                                    onTakePhoto.takercvPhoto();
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Replaces the timer of an earlier call. Each tick sends a heartbeat while it is on.
     */
    public synchronized void heartBeatTask() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
        // A daemon timer does not keep the process alive; its first tick runs at once, then one
        // every 1000 ms.
        heartBeatTimer = new Timer(true);
        heartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DatagramSocket current = socket;
                if (sendHeartBeat && current != null) {
                    byte[] data = HEART_BEAT.getBytes(Charset.forName("utf-8"));
                    try {
                        current.send(new DatagramPacket(data, data.length));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 1000);
    }

    public void setSendHeartBeat(boolean sendHeartBeat) {
        this.sendHeartBeat = sendHeartBeat;
    }

    public void setOnTakePhoto(OnTakePhoto onTakePhoto) {
        this.onTakePhoto = onTakePhoto;
    }

    public void removeTakePhoto() {
        this.onTakePhoto = null;
    }
}
