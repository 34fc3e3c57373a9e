/*
 * Robolectric tests of the zone list behind point 2 of the hub's dial: its rows, the editor a row
 * opens, copying a schedule to other zones, renaming the program, and text sizes on a dense
 * screen. In the first test the zone screen runs under an ActivityController, is paused and
 * stopped while the editor is shown, and is then restarted and resumed so that it reloads what the
 * editor saved. row and number read a row's texts and the drawable behind its number; nozzle2
 * marks a zone that has a schedule and nozzle0 one that has none.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilanix.HubTest;
import com.brilanix.R;

import cloudstub.Table.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends HubTest {

	@Test
	public void aFirstScheduleIsMadeCopiedToTwoZonesAndItsProgramRenamed() throws Exception {
		Activity hub = openHub("BX0005"); // HWN12-200, 12 zones, no schedule
		// Building the screen through a controller, not opening it, lets the test drive its pause,
		// stop, restart and resume.
		ActivityController<? extends Activity> screen = build(touchDial(hub, 2));
		Activity zones = screen.get();
		ListView list = (ListView) zones.findViewById(R.id.lv_schedule_zones);
		waitFor("every zone", () -> list.getAdapter().getCount() == 12);
		assertEquals("Program A", text(zones, R.id.programName));
		// Position 4 is zone 5, and its percentage comes from forecast(0)[5].
		assertEquals("5 Zone 5 " + forecast(0)[5] + "%", row(list, 4));

		// zone 2 has no schedule: the editor opens empty, and what it saves shows in the list
		rowView(list, 1).findViewById(R.id.fl_schedule_num_zones).performClick();
		Intent edit = started(zones);
		// A zone without a schedule gets an empty schedule extra; zonenum counts from 1, so row 1
		// sends "2".
		assertEquals("", edit.getStringExtra("schedule"));
		assertEquals("2", edit.getStringExtra("zonenum"));
		// The zone screen is paused and stopped while the editor shows, so restarting it later
		// makes it read the saved schedule.
		screen.pause().stop();
		Activity form = show(edit);
		waitFor("the schedule form", () -> text(form, R.id.title).length() > 0);
		((CheckBox) form.findViewById(R.id.cbMon)).setChecked(true);
		pickTime(form, R.id.tv_time1, 6, 0);
		((TextView) form.findViewById(R.id.etTimeLen1)).setText("10");
		guardedTap(() -> form.findViewById(R.id.btn_save).performClick());
		waitForShownToast(form.getString(R.string.update_add_successful));
		close(form);
		screen.restart().resume();
		waitFor("zone 2's schedule", () -> number(list, 1) == R.drawable.nozzle2);

		// copied to zones 3 and 4; a chosen zone stays marked when the grid draws it again
		rowView(list, 1).findViewById(R.id.schedule_copy).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gradview);
		// getView with no old view builds zone 3's cell; after the click, the same cell is passed
		// back as the old view to check the chosen mark survives a redraw.
		View zone3 = grid.getAdapter().getView(2, null, grid);
		zone3.performClick();
		grid.getAdapter().getView(2, zone3, grid);
		assertEquals(R.drawable.copy_schedlue_cilck, shadowOf(zone3.getBackground()).getCreatedFromResId());
		grid.getAdapter().getView(3, null, grid).performClick();
		popup.getContentView().findViewById(R.id.copy).performClick();
		waitForToast("200|Copied.");
		for (int num : new int[] {3, 4}) {
			Row copy = cloud.table("schedules").where("num", num).get(0);
			// Each copy keeps the entered schedule: Monday as weeks "1" and a 06:00 start for 10
			// minutes.
			assertEquals("1 06:00-10", copy.str("weeks") + " " + copy.str("times"));
		}
		waitFor("the copies in the list", () -> number(list, 2) == R.drawable.nozzle2 && number(list, 3) == R.drawable.nozzle2);
		// Zone 5 was not chosen, so it still shows nozzle0.
		assertEquals(R.drawable.nozzle0, number(list, 4));
		assertEquals("12 Zone 12 " + forecast(0)[5] + "%", row(list, 11));

		// renamed, here and in the table of all schedules
		zones.findViewById(R.id.programName).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.etProgramName)).setText("Front Beds");
		// Pressing the positive button of the rename dialog sends the name typed into it.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("the new name", () -> text(zones, R.id.programName).equals("Front Beds"));
		zones.findViewById(R.id.schedle_list).performClick();
		Activity all = next(zones);
		// The table of all schedules shows the new program name too.
		waitFor("the table's name", () -> text(all, R.id.programName).equals("Front Beds"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void anEightZoneControllerListingSixZonesShowsThemAtTheirSizeOnADenseScreen() throws Exception {
		Row dev = linkController("BX0001"); // HWN8-200
		// Zones above 6 are deleted, so the eight-zone controller lists only six.
		for (Row zone : cloud.table("zones").where("devid", dev.id())) {
			if (zone.num("num") > 6) {
				cloud.table("zones").delete(zone);
			}
		}
		Activity zones = openFromDial(openHub(), 2);
		ListView list = (ListView) zones.findViewById(R.id.lv_schedule_zones);
		waitFor("the zones", () -> list.getAdapter().getCount() > 0);
		assertEquals(6, list.getAdapter().getCount());
		TextView name = (TextView) rowView(list, 5).findViewById(R.id.schedule_tv_num);
		assertEquals("Zone 6", name.getText().toString());
		// The zone name keeps the size of tvname_byte_size_10 at xhdpi, within 0.01 pixels.
		assertEquals(zones.getResources().getDimension(R.dimen.tvname_byte_size_10), name.getTextSize(), 0.01);
	}

	@Test
	public void withAMasterValveTheEighthOfTwelveZonesOpensItsSchedule() throws Exception {
		linkController("BX0005").put("mastertag", "1"); // HWN12-200: zone 12 is the master valve
		Activity zones = openFromDial(openHub(), 2);
		ListView list = (ListView) zones.findViewById(R.id.lv_schedule_zones);
		waitFor("every zone", () -> list.getAdapter().getCount() == 12);
		rowView(list, 7).findViewById(R.id.fl_schedule_num_zones).performClick();
		// Row 7 opens zone 8's schedule, and with mastertag "1" the last row, zone 12, is labelled
		// "Master Value".
		assertEquals("8", started(zones).getStringExtra("zonenum"));
		assertEquals("Master Value", ((TextView) rowView(list, 11).findViewById(R.id.schedule_tv_num)).getText().toString());
	}

	/** The row's number, name and percentage, as shown. */
	private static String row(ListView list, int position) {
		return ((TextView) rowView(list, position).findViewById(R.id.schedule_num)).getText() + " "
				+ ((TextView) rowView(list, position).findViewById(R.id.schedule_tv_num)).getText() + " "
				+ ((TextView) rowView(list, position).findViewById(R.id.schedule_zone_fine)).getText();
	}

	/** The drawable behind the row's number, which marks its schedule. */
	private static int number(ListView list, int position) {
		return shadowOf(rowView(list, position).findViewById(R.id.schedule_num).getBackground()).getCreatedFromResId();
	}
}
