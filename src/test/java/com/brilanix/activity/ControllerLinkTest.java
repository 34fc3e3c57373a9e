/*
 * Drives the flows that link a controller to a yard and unlink it, end to end against the stub
 * cloud from AppTest. Each test signs in the account that the @Before method seeds and walks the
 * dialogs and screens by pressing buttons. It then checks both the UI (dialog messages, toasts,
 * enabled state, the next activity) and the devices-table row whose gardenid holds the link. The
 * yard field is shared by every helper and assertion. Tests that need other controllers to be
 * taken call linkedElsewhere before signing in, and the Wi-Fi test seeds the shadow WifiManager
 * before any screen reads it.
 */
package com.brilanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.activity.devctr.SettingsActivity;
import com.velmevan.smartconfig.lib.SetupController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

/** A yard gets its controller: by serial and LCD code, by auto-registering, after Wi-Fi setup; and loses it. */
@RunWith(RobolectricTestRunner.class)
public class ControllerLinkTest extends AppTest {

	/**
	 * Id of the garden created before each test; gardenOf is compared against it to prove a link,
	 * and against 0 to prove no link.
	 */
	private int yard;

	@Before
	public void annWithAYard() {
		// Runs before every test, so each test starts with a fresh account owning exactly one
		// garden and no controller.
		yard = cloud.addGarden(cloud.addUser("ann@example.com", "secret1"), "Front Yard", "garden1");
	}

	private static Activity signInAnn() {
		return signIn("ann@example.com", "secret1");
	}

	/** The controllers are linked to another account's yard. */
	private void linkedElsewhere(String... devcodes) {
		// Every call adds another account and garden, so each test calls this at most once.
		int other = cloud.addGarden(cloud.addUser("bob@example.com", "secret2"), "Bob's", "garden2");
		for (String devcode : devcodes) {
			cloud.link(other, devcode);
		}
	}

	private int gardenOf(String devcode) {
		// Looks up the controller's row in the stub devices table; its gardenid is the linked
		// garden, and the tests expect 0 for a controller with no link.
		return cloud.table("devices").find("devcode", devcode).num("gardenid");
	}

	/** The yard's page button, then the no-controller dialog's button. */
	private static void enterAndPress(Activity gardens, int which) {
		gardens.findViewById(R.id.btn_OpenDevCtr).performClick();
		// The tests pass BUTTON_POSITIVE to go to Wi-Fi setup and BUTTON_NEGATIVE to skip to
		// registration.
		press(which);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		// Reads the standard message view, so it only suits dialogs built with a plain message.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** DeviceLinkActivity for the yard, as the garden list's row opens it. */
	private Activity linkScreen(Activity from) {
		Intent intent = new Intent(from, DeviceLinkActivity.class);
		// The garden id goes in as a String, not an int.
		intent.putExtra("gardenid", String.valueOf(yard));
		intent.putExtra("gardenName", "Front Yard");
		return show(intent);
	}

	private static void link(Activity screen, String serial, String code) {
		((EditText) screen.findViewById(R.id.etSerialCode)).setText(serial);
		((EditText) screen.findViewById(R.id.etPassword)).setText(code);
		guardedTap(() -> screen.findViewById(R.id.btn_Device_Link).performClick());
	}

	@Test
	public void nothingFoundSoLinkedByHandThenTheHubOpensItsSettings() {
		linkedElsewhere("BX0001", "BX0002", "BX0003", "BX0005"); // BX0004 is offline: nothing to find
		Activity gardens = signInAnn();
		enterAndPress(gardens, AlertDialog.BUTTON_NEGATIVE); // SKIP to Register
		press(AlertDialog.BUTTON_POSITIVE); // Register
		// With every online controller taken by the other account, the search finds nothing and
		// offers manual linking instead.
		assertEquals(gardens.getString(R.string.nofind_new_device), message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE); // Manual
		Activity screen = next(gardens);
		assertTrue(screen instanceof DeviceLinkActivity);

		link(screen, "BX0004", "4567");
		waitForToast(screen.getString(R.string.add_device_suc));
		// The manual link is stored in the cloud: the controller's row now points at the yard.
		assertEquals(yard, gardenOf("BX0004"));
		Activity hub = next(screen);
		assertTrue(hub instanceof DeviceControlActivity);
		// On opening, the hub starts settings by itself with "unOnclick"; a tap on the dial sends
		// "Onclick" instead.
		Intent settings = shadowOf(hub).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("unOnclick", settings.getStringExtra("onclick"));
		// The dial's child views are added later, not during creation, so the test polls for them.
		waitFor("the hub's dial", () -> ((ViewGroup) hub.findViewById(R.id.openDevCtrLayout)).getChildCount() > 0);
	}

	@Test
	public void linkRefusesAnEmptyFieldAWrongCodeAndAControllerLinkedAlready() {
		linkedElsewhere("BX0001");
		Activity screen = linkScreen(signInAnn());
		link(screen, "BX0004", "");
		waitForToast(screen.getString(R.string.add_device_input));
		// The empty code is rejected before any link request is logged, so the cloud is never
		// asked.
		assertFalse(cloud.log.stream().anyMatch(call -> call.startsWith("userlinkdev")));
		link(screen, "BX0004", "9999");
		waitForToast(screen.getString(R.string.add_device_donotmatch));
		// BX0001 already belongs to the other account's garden, so the cloud refuses it even with
		// a code.
		link(screen, "BX0001", "1234");
		waitForToast(screen.getString(R.string.add_device_associated));
		// After all three refusals BX0004 is still unlinked, and the screen stays open for another
		// try.
		assertEquals(0, gardenOf("BX0004"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void separateUnlinksTheControllerAndOpensTheForm() {
		// A controller is already linked, so the screen opens with its serial filled in and
		// locked.
		cloud.link(yard, "BX0002");
		Activity screen = linkScreen(signInAnn());
		EditText serial = (EditText) screen.findViewById(R.id.etSerialCode);
		assertEquals("BX0002", serial.getText().toString());
		assertFalse(serial.isEnabled());

		screen.findViewById(R.id.btn_Device_Separate).performClick();
		assertEquals(screen.getString(R.string.account_remove_dialog), message(dialog()));
		// Confirming the unlink resets the form for a new link: the serial is cleared and
		// editable, Link is enabled and Separate is disabled.
		press(AlertDialog.BUTTON_POSITIVE); // Yes
		waitForToast(screen.getString(R.string.remove_device));
		assertEquals(0, gardenOf("BX0002"));
		assertTrue(serial.isEnabled());
		assertEquals("", serial.getText().toString());
		assertTrue(screen.findViewById(R.id.btn_Device_Link).isEnabled());
		assertFalse(screen.findViewById(R.id.btn_Device_Separate).isEnabled());
	}

	@Test
	public void registerFindsTheNewControllerAndLinksItToTheYard() {
		// No controller is linked elsewhere here, so the search finds BX0001 and links it.
		Activity gardens = signInAnn();
		enterAndPress(gardens, AlertDialog.BUTTON_NEGATIVE); // SKIP to Register
		assertEquals(gardens.getString(R.string.reg_new_device), message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE); // Register
		assertEquals(gardens.getString(R.string.find_a_device), message(dialog()));
		press(AlertDialog.BUTTON_POSITIVE); // Yes
		waitForToast(gardens.getString(R.string.autoadd_device_suc));
		assertEquals(yard, gardenOf("BX0001"));
		// Here the gardens screen starts the hub itself, passing the garden id as a string.
		Intent hub = shadowOf(gardens).getNextStartedActivity();
		assertEquals(DeviceControlActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(String.valueOf(yard), hub.getStringExtra("gardenid"));
		assertEquals("unOnclick", hub.getStringExtra("onclick"));
	}

	@Test
	public void wifiSetupHandsTheNetworkToTheControllerThenGoesOnToRegister() throws Exception {
		// The scan list repeats the connected network's SSID and BSSID.
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("Home");
		shadowOf(home).setBSSID("02:00:00:00:01:00");
		ScanResult seen = new ScanResult();
		seen.SSID = "Home";
		seen.BSSID = home.getBSSID();
		seen.frequency = 2437; // channel 6: no 2.4 GHz hint
		ShadowWifiManager wifiManager = shadowOf((WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE));
		wifiManager.setConnectionInfo(home);
		wifiManager.setScanResults(Collections.singletonList(seen));
		Activity gardens = signInAnn();
		enterAndPress(gardens, AlertDialog.BUTTON_POSITIVE); // CONNECT to WiFi
		Activity wifi = next(gardens);
		assertEquals("Home", ((TextView) wifi.findViewById(R.id.tv_SSID)).getText().toString());

		((EditText) wifi.findViewById(R.id.etWifiPW)).setText("garden-pw");
		wifi.findViewById(R.id.btn_Next).performClick();
		// The controller is created before Connect is pressed, and try-with-resources closes it
		// once the SSID and password it received are checked.
		try (SetupController controller = new SetupController("5C:CF:7F:00:00:04")) {
			wifi.findViewById(R.id.btn_Connect).performClick();
			// The progress dialog stays up until the controller answers and a result dialog
			// replaces it.
			waitFor("the controller's answer", () -> !(dialog() instanceof ProgressDialog));
			assertEquals("Home", controller.ssid);
			assertEquals("garden-pw", controller.password);
		}
		// The result dialog is searched through its decor view, and its OK button is found by its
		// text.
		View done = dialog().getWindow().getDecorView();
		assertNotNull(withText(done, wifi.getString(R.string.tip_successful_device_register)));
		withText(done, "OK").performClick();

		// After OK the flow returns to GardenActivity, which asks straight away whether to
		// register the new controller.
		Activity again = next(wifi);
		assertTrue(again instanceof GardenActivity);
		assertEquals(gardens.getString(R.string.reg_new_device), message(dialog()));
	}

	/** The first view under v whose text is the given one, or null. */
	private static TextView withText(View v, String text) {
		// Depth-first, checking each parent before its children, so the first match in layout
		// order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
