/*
 * Stand-in for a controller waiting for its Wi-Fi settings (the device side of the smart-config
 * library's stand-in, see SmartConfigActivity): it takes the first Wi-Fi name and password sent
 * to PORT on the loopback, keeps them as the network it joined, answers with its address and
 * stops waiting.
 */
package com.velmevan.smartconfig.lib;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class SetupController implements Closeable {

    /** Where controllers wait for Wi-Fi settings. */
    public static final int PORT = 18640;

    private final DatagramSocket socket;
    /** The network joined and its password; null until the settings came. */
    public volatile String ssid, password;

    public SetupController(final String mac) throws IOException {
        socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[512], 512);
                    socket.receive(in);
                    String[] settings = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).split("\n", 2);
                    password = settings[1];
                    ssid = settings[0];
                    byte[] answer = mac.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
                } catch (IOException e) {
                    // closed while waiting
                } finally {
                    socket.close();
                }
            }
        }).start();
    }

    @Override
    public void close() {
        socket.close();
    }
}
