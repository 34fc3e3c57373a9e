/*
 * Robolectric tests of the schedule table and of the one-zone editor reached from it, run against
 * controller BX0001, which is linked before each test. schedule inserts rows straight into the
 * cloud's schedules table; openSchedules opens the table and reuses one hub per test. openEditor
 * taps a table row and step taps an arrow, and both wait until the form's title is filled. Saves
 * and deletes go through the form's buttons and are checked both by toasts and by the rows in
 * schedules. Days are stored as numbers from 0 for Sunday or, with tag "1", as days of the month;
 * times are start-minutes pairs joined by commas.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cloudstub.Table;

import com.brilanix.HubTest;
import com.brilanix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The schedules from the hub's schedule icon: the list of all, and the editor of one zone's. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends HubTest {

	/**
	 * schedules is the cloud table every test reads, and hub starts out null in each test, because
	 * JUnit makes a new instance per test.
	 */
	private Table schedules;
	private Activity hub;

	@Before
	public void ownerWithAController() {
		// Runs before every test, so each one starts with BX0001 linked and no schedules.
		linkController("BX0001"); // HWN8-200, 2.4.2
		schedules = cloud.table("schedules");
	}

	@Test
	public void theListShowsEachZonesDaysAndTimesUnderTheProgram() throws Exception {
		openSchedules();
		// With no schedules in the table, opening it only shows the "No plan currently." toast.
		waitForToast("No plan currently.");

		schedule(3, "1,3,5", "06:00-10,18:30-7.5");
		// "7:5-12" is stored unpadded and shows as 07:05-12; the table lists zone 1 before zone 3
		// even though zone 3 was inserted first.
		schedule(1, "0", "7:5-12");
		Activity list = openSchedules();
		waitFor("the list", () -> ((ListView) list.findViewById(R.id.All_plan)).getAdapter() != null);
		assertEquals("[Button] Back\n[TextView] Program A\n"
				+ "[TextView] Zone\n[TextView] Day\n[TextView] Schedule (Time-Min.)\n"
				+ "[TextView]  Zone 1\n[TextView]  Sun\n[TextView]  07:05-12\n"
				+ "[TextView]  Zone 3\n[TextView]  Mon,Wed,Fri\n[TextView]  06:00-10,18:30-7.5\n", screenText(list));
	}

	@Test
	public void addingAScheduleByDaysOfTheMonthSavesItAndTheListShowsIt() throws Exception {
		schedule(1, "1", "05:00-5");
		// Row 1 opens zone 1's schedule, and the right arrow steps to zone 2, which has none, so
		// the form starts empty.
		Activity form = step(openEditor(openSchedules(), 1), R.id.rigth_page);
		assertEquals("Zone 2  Schedule", text(form, R.id.title));
		assertEquals("Zone 2", text(form, R.id.etZoneName));
		assertFalse(checked(form, R.id.cbMon));

		// Choosing odd days of the month stores every odd day from 1 to 31 with tag "1".
		form.findViewById(R.id.btnPlant).performClick(); // M: days of the month
		form.findViewById(R.id.odd).performClick();
		pickTime(form, R.id.tv_time1, 6, 30);
		setText(form, R.id.etTimeLen1, "15");
		pickTime(form, R.id.tv_time2, 18, 0);
		setText(form, R.id.etTimeLen2, "7.5");
		save(form);
		waitForShownToast(form.getString(R.string.update_add_successful));
		// Zone 1's row comes first, so the new schedule is the second row.
		Table.Row added = schedules.rows.get(1);
		assertEquals(2, added.num("num"));
		// A new schedule takes the device's current mode as its modeid and gets a default xishu of
		// "1.0".
		assertEquals(device.num("mode"), added.num("modeid"));
		assertEquals("1,3,5,7,9,11,13,15,17,19,21,23,25,27,29,31", added.str("weeks"));
		assertEquals("1", added.str("tag"));
		assertEquals("06:30-15,18:00-7.5", added.str("times"));
		assertEquals("1.0", added.str("xishu"));

		Activity list = openSchedules();
		waitFor("the list", () -> screenText(list).contains(" Zone 2\n"));
		assertTrue(screenText(list).endsWith("[TextView]  Zone 2\n"
				+ "[TextView]  1,3,5,7,9,11,13,15,17,19,21,23,25,27,29,31\n[TextView]  06:30-15,18:00-7.5\n"));
	}

	@Test
	public void editingAScheduleUpdatesIt() throws Exception {
		Table.Row saved = schedule(3, "1,3,5", "06:00-10");
		// xishu is raised to "1.2" first, so the save must carry it over rather than reset it.
		saved.put("xishu", "1.2");
		Activity form = openEditor(openSchedules(), 1);
		assertTrue(checked(form, R.id.cbMon) && checked(form, R.id.cbWed) && checked(form, R.id.cbFri));
		assertEquals("06:00", text(form, R.id.tv_time1));
		assertEquals("10", text(form, R.id.etTimeLen1));

		((CheckBox) form.findViewById(R.id.cbFri)).setChecked(false);
		((CheckBox) form.findViewById(R.id.cbSat)).setChecked(true);
		setText(form, R.id.etTimeLen1, "20");
		save(form);
		waitForShownToast(form.getString(R.string.update_add_successful));
		// Still one row: saving an existing schedule updates it instead of inserting a new one.
		assertEquals(1, schedules.rows.size());
		// Monday, Wednesday and Saturday are stored as 1,3,6.
		assertEquals("1,3,6", saved.str("weeks"));
		assertEquals("06:00-20", saved.str("times"));
		assertEquals("1.2", saved.str("xishu"));
	}

	@Test
	public void aSaveTheCloudRefusesOrCannotTakeSaysSo() throws Exception {
		Table.Row saved = schedule(1, "1", "06:00-10");
		Activity form = openEditor(openSchedules(), 1);
		save(form);
		waitForShownToast(form.getString(R.string.update_add_successful));
		// removed meanwhile from another phone
		synchronized (cloud) {
			schedules.delete(saved);
		}
		// Clearing earlier toasts makes the later assertion catch any success toast from this
		// save.
		ShadowToast.reset();
		save(form);
		waitForShownToast("No such schedule.");
		assertFalse(ShadowToast.showedToast(form.getString(R.string.update_add_successful)));

		// A reply that is not the cloud's usual answer leads to the try-again toast, and the wait
		// dialog must still close.
		cloud.on("updateschedule", req -> "<html>502 Bad Gateway</html>".getBytes());
		save(form);
		waitForShownToast(form.getString(R.string.comm_tryagainlater));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheCropOfAZonePhotoLeavesTheEditorAsItWas() throws Exception {
		schedule(1, "1", "06:00-10");
		Activity form = openEditor(openSchedules(), 1);
		form.findViewById(R.id.ivUsedPlant).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.Photo).performClick();
		Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"));
		// Picking a photo leads to a crop request, which is then cancelled; the popup stays open,
		// so the editor is left as it was.
		answer(form, "android.intent.action.PICK", Activity.RESULT_OK, new Intent().setData(picked));
		answer(form, "com.android.camera.action.CROP", Activity.RESULT_CANCELED, null);
		assertTrue(popup.isShowing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void onADenseScreenTheTableAndTheZoneNameKeepTheirSizes() throws Exception {
		schedule(1, "1", "06:00-10");
		Activity list = openSchedules();
		ListView rows = (ListView) list.findViewById(R.id.All_plan);
		waitFor("the list", () -> rows.getAdapter() != null);
		// 14sp, 12sp and 16sp, in pixels
		assertEquals(list.getResources().getDimension(R.dimen.tvname_byte_size_20), zoneCell(rows, 0).getTextSize(), 0.01);
		assertEquals(list.getResources().getDimension(R.dimen.tvname_byte_size_30), zoneCell(rows, 1).getTextSize(), 0.01);
		Activity form = openEditor(list, 1);
		assertEquals(form.getResources().getDimension(R.dimen.tvname_byte_size_10),
				((TextView) form.findViewById(R.id.etZoneName)).getTextSize(), 0.01);
	}

	@Test
	public void deletingAScheduleClearsTheFormAndAZoneWithoutOneHasNothingToDelete() throws Exception {
		schedule(1, "1", "06:00-10");
		Activity form = openEditor(openSchedules(), 1);
		delete(form);
		waitForToast(form.getString(R.string.update_remove_successful));
		assertTrue(schedules.rows.isEmpty());
		// After the delete, the form goes back to no days, start 00:00 and 0 minutes.
		assertFalse(checked(form, R.id.cbMon));
		assertEquals("00:00", text(form, R.id.tv_time1));
		assertEquals("0", text(form, R.id.etTimeLen1));

		Activity zone2 = step(form, R.id.rigth_page);
		// Zone 2 has no schedule, so delete only reports that there is nothing to remove.
		delete(zone2);
		waitForToast(form.getString(R.string.update_delete_noplan));
	}

	@Test
	public void theArrowsStepThroughTheZonesUpToTheFirstAndTheLast() throws Exception {
		schedule(1, "1", "06:00-10");
		schedule(7, "2", "07:00-5");
		schedule(8, "3", "08:00-5");
		Activity list = openSchedules();
		// Row 3 is zone 8, the eight-zone controller's last zone, so the right arrow only shows a
		// toast.
		Activity zone8 = openEditor(list, 3);
		zone8.findViewById(R.id.rigth_page).performClick();
		waitForToast("This is the last zone.");

		Activity zone7 = step(zone8, R.id.left_page);
		assertEquals("Zone 7  Schedule", text(zone7, R.id.title));
		assertTrue(checked(zone7, R.id.cbTue));
		assertEquals("07:00", text(zone7, R.id.tv_time1));

		Activity zone1 = openEditor(list, 1);
		zone1.findViewById(R.id.left_page).performClick();
		waitForToast("This is the first zone.");
	}

	@Test
	public void aWateringOnlyAccountCannotSaveOrDelete() throws Exception {
		// the account's own authorised list holds its email with watering rights only
		cloud.table("attach").insert("master", userId, "email", "ann@example.com", "auth", "0");
		schedule(1, "1", "06:00-10");
		Activity form = openEditor(openSchedules(), 1);
		assertFalse(form.findViewById(R.id.btn_save).isClickable());
		assertFalse(form.findViewById(R.id.btn_delete).isClickable());
	}

	@Test
	public void saveAsksForDaysMinutesWithinTheCapAndAName() throws Exception {
		schedule(1, "1", "06:00-10");
		Activity form = openEditor(openSchedules(), 1);
		((CheckBox) form.findViewById(R.id.cbMon)).setChecked(false);
		save(form);
		waitForToast(form.getString(R.string.update_select_week));

		((CheckBox) form.findViewById(R.id.cbMon)).setChecked(true);
		setText(form, R.id.etTimeLen1, "");
		save(form);
		waitForToast(form.getString(R.string.update_input_time));

		setText(form, R.id.etTimeLen1, "601");
		save(form);
		waitForToast(form.getString(R.string.update_reduce_time_60));

		setText(form, R.id.etTimeLen1, "20");
		setText(form, R.id.etZoneName, "");
		save(form);
		waitForToast(form.getString(R.string.update_input_zonename));
		assertEquals("06:00-10", schedules.rows.get(0).str("times"));
	}

	@Test
	public void saveKeepsToTheControllersMaximumAndConfirmsARestrictedStart() throws Exception {
		// waterlong "30" caps each run at 30 minutes, and prohibit_time makes a 06:00 start ask
		// for confirmation before saving.
		device.put("waterlong", "30");
		device.put("prohibit_time", "05:00-08:00");
		schedule(1, "1", "09:00-10");
		Activity form = openEditor(openSchedules(), 1);
		setText(form, R.id.etTimeLen1, "45");
		save(form);
		waitForToast("The max watering time is 30 Min.(s), Please reduce time.");

		setText(form, R.id.etTimeLen1, "25");
		pickTime(form, R.id.tv_time1, 6, 0);
		save(form);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The restricted time is 05:00-08:00. Save the schedule anyway?",
				shadowOf(confirm).getMessage().toString());
		// Nothing is saved while the confirmation is open; only the positive button stores
		// "06:00-25".
		assertEquals("09:00-10", schedules.rows.get(0).str("times"));
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor("the schedule to be saved", () -> "06:00-25".equals(schedules.rows.get(0).str("times")));
	}

	/**
	 * Taps the hub's schedule icon, signing in and opening the garden's hub first, then the
	 * schedule screen's "All"; returns the list.
	 */
	private Activity openSchedules() {
		// The hub is opened once per test and reused by later calls.
		if (hub == null) {
			hub = openHub();
		}
		Activity zones = openFromDial(hub, 2);
		zones.findViewById(R.id.schedle_list).performClick();
		return next(zones);
	}

	private Table.Row schedule(int num, String weeks, String times) {
		// Rows are inserted with tag "0", so weeks holds days of the week, and with default values
		// for plant, xishu, weather and time limit.
		return schedules.insert("devid", device.id(), "modeid", device.num("mode"), "num", num, "weeks", weeks,
				"times", times, "tag", "0", "plantid", 0, "xishu", "1.0", "use_weather", "1", "timelimit", "1");
	}

	private static Activity openEditor(Activity list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.All_plan);
		waitFor("the list", () -> rows.getAdapter() != null);
		// Clicking an item through the shadow opens the editor for that table position.
		shadowOf(rows).performItemClick(row);
		return loaded(next(list));
	}

	private static Activity step(Activity form, int arrow) {
		form.findViewById(arrow).performClick();
		return loaded(next(form));
	}

	private static Activity loaded(Activity form) {
		waitFor("the schedule form", () -> text(form, R.id.title).length() > 0);
		return form;
	}

	private static TextView zoneCell(ListView rows, int position) {
		// getView with no old view builds a fresh cell, so its text size is read as the adapter
		// sets it.
		return (TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.zone_name);
	}

	/** Answers the request the screen made of another app with this action, as the host would. */
	private static void answer(Activity screen, String action, int resultCode, Intent result) {
		IntentForResult request;
		do {
			// Requests with other actions are taken off the queue and dropped, so PICK must be
			// answered before CROP.
			request = shadowOf(screen).getNextStartedActivityForResult();
		} while (!action.equals(request.intent.getAction()));
		shadowOf(screen).receiveResult(request.intent, resultCode, result);
	}

	private static void save(Activity form) {
		guardedTap(() -> form.findViewById(R.id.btn_save).performClick());
	}

	private static void delete(Activity form) {
		form.findViewById(R.id.btn_delete).performClick();
		// Deleting asks for confirmation first, and the positive button confirms it.
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private static void setText(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	private static boolean checked(Activity form, int id) {
		return ((CheckBox) form.findViewById(id)).isChecked();
	}
}
