/*
 * Stand-in for the Velmevan smart-config library (com.velmevan.smartconfig.lib), written from the
 * app's calls (WifiSettingActivity). The real library broadcasts the Wi-Fi name and password so
 * that a controller waiting for them can join the network. Here the phone and the controllers
 * share this machine: Connect sends them, again and again, as a datagram on the loopback to
 * SetupController.PORT, where a controller waiting for its Wi-Fi settings (SetupController) takes
 * them and answers with its address; when none answers within SMART_CONFIG_TIMEOUT ms, the
 * time-out runs.
 */
package com.velmevan.smartconfig.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public abstract class SmartConfigActivity extends Activity {

    /** Time-out of one configuration, in ms. */
    protected int SMART_CONFIG_TIMEOUT = 30000;
    protected String TIP_CONFIGURING_DEVICE = "";
    protected String TIP_DEVICE_CONFIG_SUCCESS = "";
    protected String TIP_WIFI_NOT_CONNECTED = "";

    /** Set by renderView; wired here after it returns. */
    protected Button connectBtn;
    protected TextView ssidEt;
    protected EditText pwdEt;
    protected CheckBox showPwd;
    protected RadioGroup deviceCountGroup;
    /** 1 = configure a single controller; anything else = several (keep listening until time-out). */
    protected int deviceCountMode = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgress;
    /** The socket of the configuration under way, or null. */
    private DatagramSocket mSocket;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopConfig();
            if (deviceCountMode == 1) {
                onSingleConfigTimeout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderView(savedInstanceState);
        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                pwdEt.setSelection(pwdEt.length());
            }
        });
        ssidEt.setText(currentSsid());
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfig();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        stopConfig();
        super.onDestroy();
    }

    /** Sets the content view and the fields above. */
    protected abstract void renderView(Bundle savedInstanceState);

    /** A controller joined the network. */
    protected abstract void onSuccess(ConfigStatus configStatus);

    /** Single mode: no controller answered within SMART_CONFIG_TIMEOUT. */
    protected abstract void onSingleConfigTimeout();

    /** The connected network's SSID without quotes, or "" when the phone is not on Wi-Fi. */
    private String currentSsid() {
        WifiInfo info = currentWifi();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private WifiInfo currentWifi() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    private void startConfig() {
        final String ssid = currentSsid();
        if (ssid.length() == 0) {
            Toast.makeText(this, TIP_WIFI_NOT_CONNECTED, Toast.LENGTH_SHORT).show();
            return;
        }
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(500);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mSocket = socket;
        ssidEt.setText(ssid);
        connectBtn.setEnabled(false);
        mProgress = ProgressDialog.show(this, null, TIP_CONFIGURING_DEVICE, true, false);
        mHandler.postDelayed(mTimeout, SMART_CONFIG_TIMEOUT);
        byte[] settings = (ssid + "\n" + pwdEt.getText()).getBytes(StandardCharsets.UTF_8);
        final DatagramPacket out = new DatagramPacket(settings, settings.length,
                InetAddress.getLoopbackAddress(), SetupController.PORT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                while (!socket.isClosed()) {
                    try {
                        socket.send(out);
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        socket.receive(in);
                        final String mac = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                answered(socket, new ConfigStatus(ssid, mac));
                            }
                        });
                    } catch (SocketTimeoutException e) {
                        // nobody answered yet: send again
                    } catch (IOException e) {
                        return; // stopConfig closed the socket
                    }
                }
            }
        }).start();
    }

    /** A controller joined: single mode stops there, several keep listening until the time-out. */
    private void answered(DatagramSocket socket, ConfigStatus status) {
        if (socket != mSocket) {
            return; // an answer that came after the configuration ended
        }
        if (deviceCountMode == 1) {
            stopConfig();
        }
        Toast.makeText(this, TIP_DEVICE_CONFIG_SUCCESS, Toast.LENGTH_SHORT).show();
        onSuccess(status);
    }

    private void stopConfig() {
        mHandler.removeCallbacks(mTimeout);
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        connectBtn.setEnabled(true);
    }
}
