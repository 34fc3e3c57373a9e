/*
 * Runs the Wi-Fi setup screen on top of SmartConfigActivity, which this class configures through
 * inherited fields and overridden callbacks. onCreate and onResume copy the Connect and Position
 * extras into connect and pos. renderView sets the timeout and tip strings, binds the layout's
 * controls to inherited fields, and shows a warning dialog when the phone's current channel can't
 * be resolved to a 2.4 GHz channel from 1 to 14. The base class reports results through onSuccess
 * and onSingleConfigTimeout. Each opens a dialog whose OK action opens GardenActivity, passing
 * connect and pos along only when connect is "auto".
 */
package com.brilanix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velmevan.smartconfig.lib.ConfigStatus;
import com.velmevan.smartconfig.lib.SmartConfigActivity;
import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiSettingActivity extends SmartConfigActivity {

    /**
     * Alias for this activity, used inside the anonymous listeners, where a bare this would refer
     * to the listener object.
     */
    private WifiSettingActivity maWifiConfig = this;
    private Button btnBack;
    private int width;
    private int heigth;
    private TextView tvSupport;

    /**
     * Copied from the launching intent. connect becomes null when no Connect extra was sent, which
     * is why every OK handler tests it for null before comparing.
     */
    private String connect = "";
    /**
     * Forwarded to GardenActivity as the Position extra on the "auto" path, and defaults to -1
     * when the extra is missing.
     */
    private int pos = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        heigth = wm.getDefaultDisplay().getHeight();
        // getStringExtra returns null for an absent key, so connect may be null after this even
        // though its field starts as an empty string.
        if (super.getIntent() != null) {
            connect = getIntent().getStringExtra("Connect");
            pos = getIntent().getIntExtra("Position", -1);
        }
    }

    @Override
    protected void renderView(Bundle savedInstanceState) {
        //CONSTANT
        SMART_CONFIG_TIMEOUT = 30000;
        // Fill message fields inherited from SmartConfigActivity with this app's localized
        // strings. SMART_CONFIG_TIMEOUT is set on the line just above.
        TIP_CONFIGURING_DEVICE = maWifiConfig.getString(R.string.tip_configuring_device);
        TIP_DEVICE_CONFIG_SUCCESS = maWifiConfig.getString(R.string.tip_device_config_success);
        TIP_WIFI_NOT_CONNECTED = maWifiConfig.getString(R.string.tip_wifi_not_connected);
        setContentView(R.layout.activity_wifisetting);
        tvSupport = (TextView)findViewById(R.id.remind_wifi_support);
        String str = tvSupport.getText().toString();
        // The support text is searched for the contact and that range is colored blue. The layout
        // text must contain the contact, because indexOf would return -1 and setSpan rejects a
        // negative start.
        final int wfstart = str.indexOf("support@vendor.example");
        final int wfend = wfstart + "support@vendor.example".length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), wfstart,wfend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvSupport.setText(style);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bind controls to view fields inherited from SmartConfigActivity. This has to follow
        // setContentView, since findViewById only searches the current content view and would
        // return null before it.
        connectBtn = (Button) findViewById(R.id.btn_Connect);
        ssidEt = (TextView) findViewById(R.id.tv_SSID);
        pwdEt = (EditText) findViewById(R.id.etWifiPW);
        showPwd = (CheckBox) findViewById(R.id.showPwd);

        deviceCountGroup = (RadioGroup) findViewById(R.id.deviceCountGroup);
        // Maps the radio choice to deviceCountMode. The single-device option sets 1, and any other
        // checked id in the group sets -1.
        deviceCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.deviceCountSingle) {
                    maWifiConfig.deviceCountMode = 1;
                } else {
                    maWifiConfig.deviceCountMode = -1;
                }
            }
        });

        // getCurrentChannel returns -1 when no scan result matches the connected access point. It
        // also returns -1 when that access point's frequency isn't one of the 2.4 GHz values in
        // getChannelByFrequency. For example, a 5 GHz network at 5180 MHz gives -1 and opens the
        // warning dialog, while 2437 MHz gives channel 6 and skips it. Each call to
        // getCurrentChannel scans the result list again.
        if (-1 >= getCurrentChannel(this) || getCurrentChannel(this) > 14) {
            // process the wifi enable
            final Dialog dialogWifi = new Dialog(this, R.style.CustomProgressDialog);
            dialogWifi.setContentView(R.layout.popwindow_wifi_dialog);
            // The dialog window's attribute object is edited below and written back with
            // setAttributes. alpha 0.7 draws the dialog partly transparent, while the blur flag is
            // applied to this activity's own window.
            WindowManager.LayoutParams lp = dialogWifi.getWindow().getAttributes();
            WifiSettingActivity.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            lp.alpha = 0.7f;
            dialogWifi.setCanceledOnTouchOutside(true);
            dialogWifi.setCancelable(true);
            dialogWifi.getWindow().setAttributes(lp);
            dialogWifi.setContentView(R.layout.popwindow_wifi_dialog);
            dialogWifi.show();
            // Font size is applied after show(), once the dialog's views exist. Tapping outside
            // the dialog or pressing back dismisses it.
            BrilanixApp.setDialogFontSize(dialogWifi,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
        }

        Button btnNext = (Button) findViewById(R.id.btn_Next);
        // Next hides the keyboard and removes itself, then reveals the Connect button, the step 2
        // and step 3 layouts, and the support text. As a result, Connect can only be reached after
        // Next has been pressed.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText editPW = (EditText) findViewById(R.id.etWifiPW);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The password field's window token identifies which window's soft keyboard to
                // close.
                imm.hideSoftInputFromWindow(editPW.getWindowToken(), 0);
                v.setVisibility(View.INVISIBLE);

                View vConnect = findViewById(R.id.btn_Connect);
                vConnect.setVisibility(View.VISIBLE);
                View vStep2 = findViewById(R.id.layout_step2);
                vStep2.setVisibility(View.VISIBLE);
                View vStep3 = findViewById(R.id.layout_step3);
                vStep3.setVisibility(View.VISIBLE);
                tvSupport.setVisibility(View.VISIBLE);

            }

        });
    }

    /**
     * Get the current WiFi channel
     *
     * @param context: the context
     * @return the wifi channel
     */

    public static int getCurrentChannel(Context context) {
        // Looks up the connected access point in the last cached scan results and converts its
        // frequency to a channel number. It returns -1 when nothing matches, for example when
        // Wi-Fi isn't connected or the network hasn't appeared in a scan yet.
        int channel = -1, frequency;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            // An entry matches only when both BSSID and SSID agree, ignoring case. The first and
            // last characters of getSSID are dropped because it wraps a UTF-8 network name in
            // double quotes, while ScanResult.SSID has none.
            if (scanResult.BSSID.equalsIgnoreCase(wifiInfo.getBSSID())
                    && scanResult.SSID.equalsIgnoreCase(wifiInfo.getSSID()
                    .substring(1, wifiInfo.getSSID().length() - 1))) {
                frequency = scanResult.frequency;
                channel = getChannelByFrequency(frequency);
                break;
            }
        }
        return channel;
    }

    /**
     * According to the frequency, obtaining the WiFi channel
     *
     * @param frequency: WiFi's frequency
     * @return the WiFi channel
     */
    public static int getChannelByFrequency(int frequency) {
        // Only 2.4 GHz frequencies are mapped. Channels 1 to 13 step by 5 MHz from 2412, so 2412
        // gives 1 and 2472 gives 13, and 2484 gives 14. Any other value, such as 5180, leaves
        // channel at -1. Each input frequency is also printed to standard output.
        int channel = -1;
        System.out.println("frequency-------------" + frequency);
        switch (frequency) {
            case 2412:
                channel = 1; // 1
                break;
            case 2417:
                channel = 2; // 2
                break;
            case 2422:
                channel = 3; // 3
                break;
            case 2427:
                channel = 4; // 4
                break;
            case 2432:
                channel = 5; // 5
                break;
            case 2437:
                channel = 6; // 6
                break;
            case 2442:
                channel = 7; // 7
                break;
            case 2447:
                channel = 8; // 8
                break;
            case 2452:
                channel = 9; // 9
                break;
            case 2457:
                channel = 10; // 10
                break;
            case 2462:
                channel = 11; // 11
                break;
            case 2467:
                channel = 12; // 12
                break;
            case 2472:
                channel = 13; // 13
                break;
            case 2484:
                channel = 14; // 14
                break;
            default:
                break;
        }
        return channel;
    }
    @Override
    protected void onSuccess(ConfigStatus configStatus) {
        // Builds the completion dialog by hand. A scroll view holds a vertical layout with the tip
        // text, an OK button and a "CONNECT to WiFi" button, and matching words inside the text
        // act as clickable links with the same actions as the buttons.
        final Button btnOk = new Button(this);
        btnOk.setText("OK");
        btnOk.setPadding(30,0,5,0);
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        final Button btnConnectWifi = new Button(this);
        btnConnectWifi.setText("CONNECT to WiFi");
        btnConnectWifi.setPadding(30,0,5,0);
        btnConnectWifi.setGravity(Gravity.CENTER);
        btnConnectWifi.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(30, 30, 20, 30);
        textView.setText(BrilanixApp.getInstance().getString(R.string.tip_successful_device_register));
        String str = textView.getText().toString();
        // Colored ranges are found with indexOf, which styles only the first occurrence of each
        // word. The tip string must contain every word, since a -1 start makes setSpan throw.
        final int fstart = str.indexOf("Green");
        final int fend = fstart + "Green".length();
        final int wfstart = str.indexOf("WAIT");
        final int wfend = wfstart + "WAIT".length();
        final int kfstart = str.indexOf("OK");
        final int kfend = kfstart + "OK".length();
        final int bfstart = str.indexOf("Blue");
        final int bfend = bfstart + "Blue".length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new BackgroundColorSpan(Color.GRAY), kfstart, kfend,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These two ranges use fixed character offsets rather than a search. Any change to the
        // wording of tip_successful_device_register moves the text they color, and an offset past
        // the string's end makes setSpan throw.
        style.setSpan(new BackgroundColorSpan(Color.GRAY), 175, 190,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.RED), wfstart,wfend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), bfstart,bfend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 131, 135, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.GREEN), fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        LinearLayout layout = new LinearLayout(this);
        ScrollView sc = new ScrollView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);
        layout.addView(btnOk);
        layout.addView(btnConnectWifi);
        sc.addView(layout);
        // The scroll view is the dialog's only content, so a long tip text can scroll while the
        // buttons stay reachable below it.
        final Dialog dialog = new AlertDialog.Builder(this).setView(sc).create();
        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With connect equal to "auto" in any case, this activity finishes and
                // GardenActivity receives Connect and Position. Otherwise GardenActivity opens
                // without extras and this screen stays on the back stack.
                if(connect != null && connect.equalsIgnoreCase("auto")){
                    Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                    intent.putExtra("Connect", connect);
                    intent.putExtra("Position", pos);
                    // Calling finish before startActivity still launches the new activity, because
                    // finish only schedules this activity to close.
                    finish();
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                    startActivity(intent);
                }
                // The dialog is dismissed on both paths.
                dialog.dismiss();

            }
        });
        // "CONNECT to WiFi" only closes the dialog, leaving the user on this screen.
        btnConnectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each literal, case-sensitive occurrence of "OK" and of "CONNECT to WiFi" gets its own
        // ClickableSpan. That includes an "OK" inside a longer uppercase word, such as the end of
        // "LOOK".
        final Pattern mPattern = Pattern.compile("OK");
        final Pattern mPatternConnect = Pattern.compile("CONNECT to WiFi");
        final Matcher mMatcher = mPattern.matcher(str);
        final Matcher mMatcherConnect = mPatternConnect.matcher(str);
        while (mMatcher.find()) {
            ClickableSpan what = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if(connect != null && connect.equalsIgnoreCase("auto")){
                        Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                        intent.putExtra("Connect", connect);
                        intent.putExtra("Position", pos);
                        finish();
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                        startActivity(intent);
                    }

                    dialog.dismiss();
                }
            };
            style.setSpan(what, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (mMatcherConnect.find()) {
            ClickableSpan what = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };
            style.setSpan(what, mMatcherConnect.start(), mMatcherConnect.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod passes touches in the text to the ClickableSpans. Without it the
        // spans are drawn but never receive clicks. The styled text is set after all spans are
        // added so the view shows the final copy.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
        // Runs after dialog.show(), so the dialog's views already exist when the font size is
        // applied.
        BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
    }

    @Override
    protected void onResume() {
        // Re-reads the extras from getIntent on every resume, so connect and pos are set again
        // before a later dialog reads them.
        super.onResume();
        if (getIntent() != null) {
            connect = getIntent().getStringExtra("Connect");
            pos = getIntent().getIntExtra("Position", -1);
        }
    }

    @Override
    protected void onSingleConfigTimeout() {
        // Builds the same dialog as onSuccess, from the same tip_successful_device_register text,
        // with the same spans, buttons and GardenActivity routing.
        final Button btnOk = new Button(this);
        btnOk.setText("OK");
        btnOk.setPadding(30,0,5,0);
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        final Button btnConnectWifi = new Button(this);
        btnConnectWifi.setText("CONNECT to WiFi");
        btnConnectWifi.setPadding(30,0,5,0);
        btnConnectWifi.setGravity(Gravity.CENTER);
        btnConnectWifi.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(30, 30, 20, 30);
        textView.setText(BrilanixApp.getInstance().getString(R.string.tip_successful_device_register));
        String str = textView.getText().toString();
        final int fstart = str.indexOf("Green");
        final int fend = fstart + "Green".length();
        final int wfstart = str.indexOf("WAIT");
        final int wfend = wfstart + "WAIT".length();
        final int kfstart = str.indexOf("OK");
        final int kfend = kfstart + "OK".length();
        final int bfstart = str.indexOf("Blue");
        final int bfend = bfstart + "Blue".length();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new BackgroundColorSpan(Color.GRAY), kfstart, kfend,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The fixed offsets 175 to 190 and 131 to 135 depend on the exact wording of the string
        // resource, just as in onSuccess.
        style.setSpan(new BackgroundColorSpan(Color.GRAY), 175, 190,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.RED), wfstart,wfend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), bfstart,bfend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 131, 135, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.GREEN), fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        LinearLayout layout = new LinearLayout(this);
        ScrollView sc = new ScrollView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);
        layout.addView(btnOk);
        layout.addView(btnConnectWifi);
        sc.addView(layout);
        final Dialog dialog = new AlertDialog.Builder(this).setView(sc).create();
        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button and every "OK" link share this rule: the "auto" path finishes this
                // screen and forwards Connect and Position, and the other path keeps it open.
                if(connect != null && connect.equalsIgnoreCase("auto")){
                    Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                    intent.putExtra("Connect", connect);
                    intent.putExtra("Position", pos);
                    finish();
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();

            }
        });
        btnConnectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Pattern mPattern = Pattern.compile("OK");
        final Pattern mPatternConnect = Pattern.compile("CONNECT to WiFi");
        final Matcher mMatcher = mPattern.matcher(str);
        final Matcher mMatcherConnect = mPatternConnect.matcher(str);
        // One anonymous span is created per match. Each span captures the same dialog, so a click
        // on any of them dismisses that dialog.
        while (mMatcher.find()) {
            ClickableSpan what = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if(connect != null && connect.equalsIgnoreCase("auto")){
                        Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                        intent.putExtra("Connect", connect);
                        intent.putExtra("Position", pos);
                        finish();
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(WifiSettingActivity.this, GardenActivity.class);
                        startActivity(intent);
                    }

                    dialog.dismiss();
                }
            };
            style.setSpan(what, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (mMatcherConnect.find()) {
            ClickableSpan what = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            };
            style.setSpan(what, mMatcherConnect.start(), mMatcherConnect.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Needed for the link spans to respond to taps, and set before the styled text replaces
        // the plain tip text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
        BrilanixApp.setDialogFontSize(dialog,BrilanixApp.getInstance().getResources().getDimensionPixelSize(R.dimen.dialog_text_size));
    }
}
