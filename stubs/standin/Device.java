// Stand-in for the camera device, on 127.0.0.1: answers the app's TCP info request and its UDP
// heartbeats, and sends the take-photo datagram to the app when told to ("photo" on its input,
// or takePhoto()).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class Device {

    public static final int TCP_PORT = 8989;
    public static final int UDP_PORT = 8990;

    public volatile int infoRequests = 0;
    public volatile int heartbeats = 0;
    private volatile SocketAddress app;
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    public Device() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(TCP_PORT, 5, local);
        udp = new DatagramSocket(UDP_PORT, local);
        new Thread(new Runnable() {
            @Override
            public void run() {
                serveInfo();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                serveHeartbeats();
            }
        }).start();
    }

    private void serveInfo() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                String request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if ("GET INFO".equals(request)) {
                    infoRequests++;
                    OutputStream out = s.getOutputStream();
                    out.write(("device 127.0.0.1 heartbeats=" + heartbeats + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // closed, or the app went away
            }
        }
    }

    private void serveHeartbeats() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                if ("HEART BEAT".equals(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8))) {
                    heartbeats++;
                    app = packet.getSocketAddress();
                    send("HEART BEAT OK");
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(data, data.length, app));
    }

    /** Sends the take-photo datagram to the app that sent the last heartbeat. */
    public void takePhoto() throws IOException {
        send("TAKE PHOTO");
    }

    public void close() throws IOException {
        tcp.close();
        udp.close();
    }

    public static void main(String[] args) throws IOException {
        Device device = new Device();
        System.out.println("device on 127.0.0.1: tcp " + TCP_PORT + ", udp " + UDP_PORT + "; type \"photo\" to take a photo");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("photo") && device.app != null) {
                device.takePhoto();
                System.out.println("take photo sent; heartbeats=" + device.heartbeats + " info requests=" + device.infoRequests);
            }
        }
        device.close();
    }
}
