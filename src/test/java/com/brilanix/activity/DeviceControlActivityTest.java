/*
 * Checks the device control hub that HubTest opens for a controller. It tests what the dial draws
 * for an online controller and for an offline one with an endless rain delay, and which screen and
 * extras each dial sector starts. drawn renders the dial into a bitmap and reads drawable names
 * back from the shadow canvas description. assertStarts compares an intent's target class and its
 * complete set of extras. Sectors are addressed by index through touchDial, and the intent it
 * returns is what gets checked.
 */
package com.brilanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.TextView;

import com.brilanix.HubTest;
import com.brilanix.R;
import com.brilanix.activity.devctr.HistoryActivity;
import com.brilanix.activity.devctr.PlantsActivity;
import com.brilanix.activity.devctr.RainDelayActivity;
import com.brilanix.activity.devctr.RainDelayTwoActivity;
import com.brilanix.activity.devctr.ScheduleActivity;
import com.brilanix.activity.devctr.SettingsActivity;
import com.brilanix.activity.devctr.SmartWateringActivity;
import com.brilanix.activity.devctr.WateringActivity;

import cloudstub.Table.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest extends HubTest {

	/** What the dial draws: the face and the icons, by resource name, in drawing order. */
	private static String drawn(Activity hub) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		dial(hub).draw(canvas);
		StringBuilder sb = new StringBuilder();
		// The shadow canvas records each draw call as a line of text; only lines naming a drawable
		// are kept.
		for (String line : shadowOf(canvas).getDescription().split("\n")) {
			int at = line.indexOf("drawable/");
			if (at >= 0) {
				// at + 9 skips the nine characters of "drawable/", so a line holding
				// "drawable/devctr_weather " adds "devctr_weather".
				sb.append(line, at + 9, line.indexOf(' ', at)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	private static void assertStarts(Intent intent, Class<?> screen, String... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Extras come as key, value pairs, and TreeMap equality ignores order; expected values are
		// Strings, so a non-String extra never matches.
		Map<String, Object> expected = new TreeMap<String, Object>();
		for (int i = 0; i < extras.length; i += 2) {
			expected.put(extras[i], extras[i + 1]);
		}
		Map<String, Object> actual = new TreeMap<String, Object>();
		Bundle bundle = intent.getExtras();
		// A null bundle counts as no extras, so a call with no expected pairs passes.
		for (String key : bundle == null ? new String[0] : bundle.keySet().toArray(new String[0])) {
			actual.put(key, bundle.get(key));
		}
		assertEquals(expected, actual);
	}

	@Test
	public void theDialOpensEachScreenWithTheExtrasItReads() {
		Activity hub = openHub("BX0002");
		Row dev = cloud.table("devices").find("devcode", "BX0002");
		String devid = String.valueOf(dev.id());
		// The program passed to the schedule screen is the device's first modes row.
		String program = String.valueOf(cloud.table("modes").where("devid", dev.id()).get(0).id());
		String garden = String.valueOf(gardenId);
		assertEquals("Back Yard", ((TextView) hub.findViewById(R.id.tv_garden_name)).getText().toString());
		assertEquals("logo_devctrpanel_on devctr_settings0 devctr_rainnow devctr_schedule_twopanes "
				+ "devctr_raindelay_twopanes devctr_trend_0 devctr_weather", drawn(hub));

		// The dial sends "Onclick" here, unlike the "unOnclick" the hub uses when it starts
		// settings by itself.
		assertStarts(touchDial(hub, 0), SettingsActivity.class, "gardenid", garden, "onclick", "Onclick");
		assertStarts(touchDial(hub, 1), WateringActivity.class, "gardenid", garden);
		assertStarts(touchDial(hub, 2), ScheduleActivity.class, "mode", program, "devid", devid,
				"devcode", "BX0002", "mbMaster", "0", "version", "2.2.6");
		assertStarts(touchDial(hub, 3), RainDelayTwoActivity.class, "gardenid", garden);
		assertStarts(touchDial(hub, 4), HistoryActivity.class, "deviceid", devid);
		assertStarts(touchDial(hub, 5), SmartWateringActivity.class, "deviceid", devid, "gardenid", garden);
		guardedTap(() -> hub.findViewById(R.id.btnPlant).performClick());
		// The plants screen is started with no extras at all.
		assertStarts(shadowOf(hub).getNextStartedActivity(), PlantsActivity.class);

		hub.findViewById(R.id.btn_devctr_home).performClick();
		// Home only finishes the hub; no other screen is started.
		assertTrue(hub.isFinishing());
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void theDialShowsAnOfflineControllerAndItsEndlessRainDelay() {
		Row dev = cloud.table("devices").find("devcode", "BX0004");
		// Both fields are set before openHub so the hub reads them on opening. They switch the
		// logo to off, add the _1 rain-delay icon, route sector 3 to RainDelayActivity and make
		// mbMaster "1".
		dev.put("mastertag", "1");
		dev.put("on_delay", "1");
		Activity hub = openHub("BX0004");
		assertEquals("logo_devctrpanel_off devctr_settings0 devctr_rainnow devctr_schedule_twopanes "
				+ "devctr_raindelay_twopanes_1 devctr_trend_0 devctr_weather", drawn(hub));
		assertStarts(touchDial(hub, 3), RainDelayActivity.class, "gardenid", String.valueOf(gardenId),
				"isDelay", "1", "devcode", "BX0004", "version", "242");
		assertEquals("1", touchDial(hub, 2).getStringExtra("mbMaster"));
	}
}
