/*
 * Stand-in for the Velmevan smart-config library (com.velmevan.smartconfig.lib), written from the
 * app's calls: what a configured controller reports back to SmartConfigActivity.onSuccess.
 */
package com.velmevan.smartconfig.lib;

public class ConfigStatus {

    /** The Wi-Fi network the controller joined. */
    public final String ssid;
    /** The address of the controller that answered. */
    public final String mac;

    public ConfigStatus(String ssid, String mac) {
        this.ssid = ssid;
        this.mac = mac;
    }
}
