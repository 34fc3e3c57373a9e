/*
 * Drives the controller settings screen through Robolectric against the cloud stub that the hub
 * test base holds in `cloud`, with `device` as the linked controller's row. Each test links a
 * controller, signs in and opens the screen with the hub's intent. It then waits until the content
 * layout is visible, works the controls and reads back both the screen and the stored row.
 * `loaded` must run before any view is touched. `reopen` starts the first screen's intent again,
 * so values are checked after a round trip. The stub's request log shows which calls were made and
 * which were not.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilanix.HubTest;
import com.brilanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends HubTest {

	/**
	 * Opens the controller's settings with the intent the hub's dial starts them with, and waits
	 * until they are loaded. (Apply takes no click within a second of a touch on the dial; the
	 * daily report test touches it.)
	 */
	private Activity openSettings(String devcode) {
		linkController(devcode);
		signIn("ann@example.com", "secret1");
		return loaded(show(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
				.putExtra("gardenid", String.valueOf(gardenId)).putExtra("onclick", "Onclick")));
	}

	private static Activity loaded(Activity settings) {
		// A visible content layout is the sign used for a finished load; `waitFor` keeps polling
		// until the condition holds.
		waitFor("the settings", () -> settings.findViewById(R.id.layout_Content).getVisibility() == View.VISIBLE);
		return settings;
	}

	/** The screen again, as the hub opens it once more. */
	private static Activity reopen(Activity settings) {
		// A fresh screen from the same intent loads from the stub again, so whatever it shows came
		// back from the saved row rather than from the old screen's state.
		return loaded(show(settings.getIntent()));
	}

	private static int background(Activity screen, int id) {
		// Compares the drawable resource that the background was created from, as Robolectric
		// records it, because toggled buttons differ only in their art.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void enterZip(Activity settings, String zip) {
		// The zip field opens a dialog rather than taking input in place; the text goes into that
		// dialog's edit field and the positive button confirms it.
		settings.findViewById(R.id.etZipCode).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zipcode_edit)).setText(zip);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void configuringTheControllerSavesItAndTheScreenShowsItReopened() {
		// BX0001 starts as USA, Pacific Time, 92618, Irvine CA; the later steps change each of
		// these.
		Activity settings = openSettings("BX0001");
		assertTrue(screenText(settings).contains("[TextView] USA\n[TextView] Time zone\n[TextView] Pacific Time (GMT-08:00)\n"
				+ "[TextView] Zip code\n[TextView] 92618\n[TextView] Irvine CA, USA\n"));
		((Spinner) settings.findViewById(R.id.sp_country)).setSelection(1);
		// Picking entry 1 of the country spinner (Canada, as the reopened screen shows) replaces
		// the time zone choices, so the test waits for Toronto to be selected.
		waitFor("the country's time zone", () -> "Toronto (GMT-05:00)".equals(
				((Spinner) settings.findViewById(R.id.sp_timezone)).getSelectedItem()));
		// M5V is resolved by the stub's zip lookup to Toronto ON, which shows up in the city line
		// at once.
		enterZip(settings, "M5V");
		assertEquals("Toronto ON", text(settings, R.id.tvCity));
		// Turns on the master valve and smart watering and raises the zone count from its default
		// by one; the stored row then reads mwspray 2, mastertag 1 and weather_status 1.
		settings.findViewById(R.id.btn_mastervalve).performClick();
		settings.findViewById(R.id.btn_smartWatering).performClick();
		settings.findViewById(R.id.setting_btnPlus).performClick();
		settings.findViewById(R.id.btnApply).performClick();
		waitForToast(settings.getString(R.string.configure_successed));
		assertEquals("Canada Toronto ON", device.str("location"));
		// The time zone is stored as its zone ID (America/Toronto), not as the label the spinner
		// shows.
		assertEquals("[America/Toronto, M5V, 2, 1, 1]", "[" + device.str("timezone") + ", " + device.str("zipcode") + ", "
				+ device.str("mwspray") + ", " + device.str("mastertag") + ", " + device.str("weather_status") + "]");

		Activity again = reopen(settings);
		assertTrue(screenText(again).contains("[TextView] Canada\n[TextView] Time zone\n[TextView] Toronto (GMT-05:00)\n"
				+ "[TextView] Zip code\n[TextView] M5V\n[TextView] Toronto ON, Canada\n"));
		assertEquals("2", text(again, R.id.setting_etZoneNumber));
		// With the master valve on, its button shows btn_sub.
		assertEquals(R.drawable.btn_sub, background(again, R.id.btn_mastervalve));
		// this screen shows smart watering on with the "unsub" art
		assertEquals(R.drawable.btn_unsub, background(again, R.id.btn_smartWatering));
	}

	@Test
	public void applyKeepsTheControllersSecondsSetting() {
		// The seconds flag is set on the stub's row before the screen loads, so Apply is expected
		// to send it back as 1 rather than reset it.
		cloud.table("devices").find("devcode", "BX0001").put("is_second", "1");
		Activity settings = openSettings("BX0001");
		settings.findViewById(R.id.btnApply).performClick();
		waitForToast(settings.getString(R.string.configure_successed));
		assertEquals("1", device.str("is_second"));
	}

	@Test
	public void aGardenWhoseControllerWasUnlinkedMeanwhileSaysTheSettingsDidNotLoad() {
		linkController("BX0001");
		signIn("ann@example.com", "secret1");
		// unlinked from another phone
		device.put("gardenid", 0);
		// The screen is not passed to `loaded` because its content never appears in this case.
		Activity settings = show(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
				.putExtra("gardenid", String.valueOf(gardenId)).putExtra("onclick", "Onclick"));
		// The visible load_setting view is the screen's failure state.
		waitFor("the failure", () -> settings.findViewById(R.id.load_setting).getVisibility() == View.VISIBLE);
		// Whatever dialog was shown last is no longer showing once the failure is reached.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedCheckOfTheRestrictedTimeSaysSo() {
		Activity settings = openSettings("BX0001");
		// The time check endpoint is replaced only after loading, so the load is unaffected and
		// only Apply meets the HTML error page.
		cloud.on("checktime", req -> "<html>502 Bad Gateway</html>".getBytes());
		// Moving the start time to 05:00 changes the restricted time, so Apply has to run the
		// check.
		pickTime(settings, R.id.tvStartTime, 5, 0);
		settings.findViewById(R.id.btnApply).performClick();
		waitForShownToast(settings.getString(R.string.comm_tryagainlater));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyOrUnknownZipCodeIsRefused() {
		// An empty stored zip makes Apply stop at the zip prompt before anything is sent.
		cloud.table("devices").find("devcode", "BX0001").put("zipcode", "");
		Activity settings = openSettings("BX0001");
		settings.findViewById(R.id.btnApply).performClick();
		waitForToast(settings.getString(R.string.setting_input_zipcode));

		// The stub knows no 99999, so the city line keeps Irvine CA, USA and neither the region
		// update nor the parameter update is sent.
		enterZip(settings, "99999");
		waitForToast("Sorry, no found this zipcode!");
		assertEquals("Irvine CA, USA", text(settings, R.id.tvCity));
		assertFalse(cloud.log.toString().contains("updateregionbyzip"));
		assertFalse(cloud.log.toString().contains("updatedevparam"));
	}

	@Test
	public void wateringRestrictionsAreSavedAndShownReopened() {
		Activity settings = openSettings("BX0001");
		// Tapping days 0 and 6 clears them from the default set of all seven (0..6), which leaves
		// 1,2,3,4,5 to be stored.
		settings.findViewById(R.id.iv_weekday0).performClick();
		settings.findViewById(R.id.iv_weekday6).performClick();
		pickTime(settings, R.id.tvStartTime, 10, 0);
		pickTime(settings, R.id.tvEndTime, 16, 30);
		((EditText) settings.findViewById(R.id.etMaxTime)).setText("90");
		settings.findViewById(R.id.btnApply).performClick();
		// the days check and the time check each save them
		waitFor("the restrictions to be saved", () -> cloud.log.stream().filter(r -> r.startsWith("updatewaterday")).count() == 2);
		// The window is stored as HH:mm-HH:mm, and the maximum minutes are stored as text in
		// waterlong.
		assertEquals("10:00-16:30", device.str("prohibit_time"));
		assertEquals("1,2,3,4,5", device.str("waterday"));
		assertEquals("90", device.str("waterlong"));

		Activity again = reopen(settings);
		assertEquals("10:00 16:30 90", text(again, R.id.tvStartTime) + " " + text(again, R.id.tvEndTime) + " "
				+ text(again, R.id.etMaxTime));
		// checkbox_normal_9 marks a cleared day and checkbox_pressed_9 a kept one; day 3 is a
		// sample from the kept range.
		assertEquals(R.drawable.checkbox_normal_9, background(again, R.id.iv_weekday0));
		assertEquals(R.drawable.checkbox_pressed_9, background(again, R.id.iv_weekday3));
		assertEquals(R.drawable.checkbox_normal_9, background(again, R.id.iv_weekday6));
	}

	@Test
	public void restrictionsOverSavedSchedulesAskFirst() {
		Activity settings = openSettings("BX0001");
		// A zone 2 schedule of program A on days 1, 3 and 6, with runs at 06:00 and 18:30.
		cloud.table("schedules").insert("devid", device.id(), "modeid", device.num("mode"), "num", 2, "weeks", "1,3,6",
				"times", "06:00-10,18:30-5", "tag", "0");
		// Each change clashes with that schedule: day 6 is one of its days, and its 06:00 run
		// falls inside the new 05:00-07:00 window.
		settings.findViewById(R.id.iv_weekday6).performClick();
		pickTime(settings, R.id.tvStartTime, 5, 0);
		pickTime(settings, R.id.tvEndTime, 7, 0);
		settings.findViewById(R.id.btnApply).performClick();
		List<AlertDialog> questions = new ArrayList<>();
		// Collects every showing AlertDialog that has a message. Exactly two clash questions are
		// expected, in either order, so their messages are joined before being checked.
		waitFor("both questions", () -> {
			questions.clear();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null) {
					questions.add((AlertDialog) d);
				}
			}
			return questions.size() == 2;
		});
		String asked = shadowOf(questions.get(0)).getMessage() + "|" + shadowOf(questions.get(1)).getMessage();
		assertTrue(asked, asked.contains("Zone 2 of Program A starts at 06:00\n\n The current schedules are in the new restricted time period."));
		assertTrue(asked, asked.contains("Zone 2 of Program A waters on Saturday\n\n The current schedules are in the new restricted days."));
		// Until both questions are confirmed, the row keeps all seven days and the 00:00-00:00
		// window.
		assertEquals("0,1,2,3,4,5,6 00:00-00:00", device.str("waterday") + " " + device.str("prohibit_time"));
		for (AlertDialog question : questions) {
			question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Lets the main thread finish handling the two confirm clicks before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0,1,2,3,4,5 05:00-07:00", device.str("waterday") + " " + device.str("prohibit_time"));
	}

	@Test
	public void overSixHundredMinutesIsRefused() {
		// 601 is over the 600-minute limit. The screen warns, still applies the other settings and
		// sends no water day update; the stored limit reads 600.
		Activity settings = openSettings("BX0001");
		((EditText) settings.findViewById(R.id.etMaxTime)).setText("601");
		settings.findViewById(R.id.btnApply).performClick();
		waitForShownToast(settings.getString(R.string.setting_maxtime_600));
		// the rest of the settings still applies
		waitForShownToast(settings.getString(R.string.configure_successed));
		assertEquals("600", device.str("waterlong"));
		assertFalse(cloud.log.toString().contains("updatewaterday"));
	}

	@Test
	public void theDailyReportToggleSubscribesAndUnsubscribes() {
		// Reached through the hub's dial at index 0 rather than with a hand-built intent, which is
		// why this test avoids Apply.
		Activity settings = openFromDial(openHub("BX0001"), 0);
		assertTrue(settings instanceof SettingsActivity);
		loaded(settings);
		// The toggle starts unsubscribed with btn_unsub art. Each tap flips both the art and the
		// user's subscribe flag in the stub between 0 and 1.
		assertEquals(R.drawable.btn_unsub, background(settings, R.id.tvDaily));
		settings.findViewById(R.id.tvDaily).performClick();
		waitForToast(settings.getString(R.string.dailyreport_subscribe));
		assertEquals(R.drawable.btn_sub, background(settings, R.id.tvDaily));
		assertEquals(1, cloud.table("users").find("email", "ann@example.com").num("subscribe"));
		settings.findViewById(R.id.tvDaily).performClick();
		waitForToast(settings.getString(R.string.dailyreport_unsubscribe));
		assertEquals(R.drawable.btn_unsub, background(settings, R.id.tvDaily));
		assertEquals(0, cloud.table("users").find("email", "ann@example.com").num("subscribe"));
	}
}
