/*
 * Covers the manual watering screen, opened from the hub's dial at index 1, along with run
 * history, presets, zone renaming and zone photos, against the cloud stub. The fields hold the
 * hub, the BX0001 row and the current watering screen, so `reopen` can close the previous screen
 * before it opens a new one. Views are found by resource name because many ids are numbered per
 * zone. Tests check the stub's request log, read drawables by resource name and command the
 * controller over HTTP as another client would. The photo tests answer camera, gallery and crop
 * requests with small JPEG files written where the screen asks.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilanix.HubTest;
import com.brilanix.R;

import cloudstub.Table.Row;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WateringActivityTest extends HubTest {

	private Activity hub;
	/** The controller of the tests that use BX0001. */
	private Row dev;
	private WateringActivity watering;

	@Before
	public void findController() {
		// Looked up before every test, including those that then open a different controller.
		dev = cloud.table("devices").find("devcode", "BX0001");
	}

	/** Opens the garden's hub with this controller, then manual watering from its dial. */
	private WateringActivity open(String devcode) {
		hub = openHub(devcode);
		return reopen();
	}

	/** Manual watering again from the hub's dial, the earlier screen closed. */
	private WateringActivity reopen() {
		if (watering != null) {
			close(watering); // which ends its polling
		}
		// Kept so that the next `reopen` can close this screen first.
		WateringActivity w = watering = (WateringActivity) openFromDial(hub, 1);
		// A visible layout_222 marks the zones as loaded.
		waitFor("the zones", () -> w.findViewById(R.id.layout_222).getVisibility() == View.VISIBLE);
		return w;
	}

	private static View view(Activity a, String name) {
		// Turns names such as num_3 or ettime12 into ids, so per-zone views can be reached with a
		// number.
		return a.findViewById(a.getResources().getIdentifier(name, "id", "com.brilanix"));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static void minutes(Activity a, int zone, String minutes) {
		((EditText) view(a, "ettime" + zone)).setText(minutes);
	}

	/** The picture a view shows or has as its background, by resource name; "" for a loaded one. */
	private static String art(android.graphics.drawable.Drawable d) {
		// A drawable that was not created from a resource reports an id of 0 or less, which is how
		// a downloaded photo reads as "".
		int id = shadowOf(d).getCreatedFromResId();
		return id <= 0 ? "" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/** Commands the controller as another phone or its own panel would, through the cloud. */
	private void command(String command, String params) throws Exception {
		// The host comes from the brilanix.host system property, localhost:8480 if it is not set,
		// and the reply must contain the "200" code.
		try (InputStream in = new URL("http://" + System.getProperty("brilanix.host", "localhost:8480")
				+ "/api/rest/client/sendcommand?devid=" + dev.id() + "&command=" + command + "&params=" + params)
				.openStream()) {
			assertTrue(new String(in.readAllBytes()).contains("\"200\""));
		}
	}

	private boolean sent(String query) {
		// The log is searched while holding its lock, so the read does not overlap a write made
		// under the same lock.
		synchronized (cloud.log) {
			return cloud.log.contains(query);
		}
	}

	/** How many times the screens have asked for the zones' times: once a poll. */
	private int polls() {
		synchronized (cloud.log) {
			// Counts the getzonetime requests in the log, one for each poll.
			return (int) cloud.log.stream().filter(r -> r.startsWith("getzonetime")).count();
		}
	}

	@Test
	public void startWatersTheZonesOneAfterAnother() {
		WateringActivity w = open("BX0001");
		// num_zones_9 is gone for BX0001, unlike the twelve-zone BX0003 in the last test.
		assertEquals(View.GONE, view(w, "num_zones_9").getVisibility());
		view(w, "num_1").performClick();
		view(w, "num_2").performClick();
		minutes(w, 1, "1");
		minutes(w, 2, "1");
		view(w, "btnRain").performClick();
		waitForToast(w.getString(R.string.comm_commandsentsuccessed));
		// Two zones at 1 minute each go out as a single RainOnce command with whichvalve:1,2 and
		// howlong:1.
		assertTrue(sent("sendcommand?&devid=" + dev.id()
				+ "&command=RainOnce&params=param:3;type:1;whichvalve:1,2;howlong:1&srcip=0.0.0.0&srctype=2"));
		// Zone 1's countdown may read 1:00 or 0:5x, depending on when the check happens. Zone 2
		// waits with its timer hidden and valvebk2 art.
		waitFor("zone 1 counting down, zone 2 waiting", () -> text(w, "tv_num_1_time").matches("1:00|0:5\\d")
				&& view(w, "tv_num_1_time").getVisibility() == View.VISIBLE
				&& text(w, "tvTips").equals("Zone #2 is Waiting."));
		assertEquals(View.INVISIBLE, view(w, "tv_num_2_time").getVisibility());
		assertEquals("valvebk2", art(view(w, "num_2").getBackground()));
	}

	@Test
	public void startIsRefusedWithoutZonesOrMinutesOrTheController() {
		// A device limit of 30 minutes makes 31 fail with the message that names that limit.
		dev.put("waterlong", "30");
		WateringActivity w = open("BX0001");
		view(w, "btnRain").performClick();
		waitForToast(w.getString(R.string.now_select_zone));
		view(w, "num_1").performClick();
		view(w, "btnRain").performClick();
		waitForToast(w.getString(R.string.now_input_time));
		// 601 gets a separate refusal (now_reduce_time_60), checked before the device's own limit.
		minutes(w, 1, "601");
		view(w, "btnRain").performClick();
		waitForToast(w.getString(R.string.now_reduce_time_60));
		minutes(w, 1, "31");
		view(w, "btnRain").performClick();
		waitForToast("The max watering time is 30 minutes. Please reduce the time.");
		minutes(w, 1, "30");
		// With the controller offline the last click is refused too. Across all these refusals, no
		// command and no status check is sent.
		dev.put("online", "0");
		view(w, "btnRain").performClick();
		waitForToast(w.getString(R.string.controller_states));
		synchronized (cloud.log) {
			assertFalse(cloud.log.toString().contains("sendcommand") || cloud.log.toString().contains("getstatus"));
		}
	}

	@Test
	public void aTapOnARunningZoneOrStopEndsTheWatering() throws Exception {
		// The run is started through the cloud before the screen opens, so the screen has to learn
		// of it from the cloud.
		command("RainOnce", "param:3;type:1;whichvalve:1,2;howlong:2");
		WateringActivity w = open("BX0001");
		waitFor("zone 1 running, zone 2 waiting", () -> text(w, "tvTips").equals("Zone #2 is Waiting.")
				&& view(w, "tv_num_1_time").getVisibility() == View.VISIBLE);
		// A tap on running zone 1 closes that valve only. Zone 2 then runs, and zone 1's minutes
		// are reset to 0.
		view(w, "num_1").performClick();
		waitForToast(w.getString(R.string.comm_commandsentsuccessed));
		assertTrue(sent("sendcommand?&devid=" + dev.id() + "&command=RainClose&params=param:2;type:1;whichvalve:1"));
		waitFor("zone 2 running and zone 1 idle", () -> view(w, "tv_num_2_time").getVisibility() == View.VISIBLE
				&& view(w, "tv_num_1_time").getVisibility() == View.INVISIBLE
				&& text(w, "tvTips").equals(w.getString(R.string.mins_tips_title)));
		assertEquals("0", text(w, "ettime1"));

		// Clears the recorded toasts so the next wait sees the Stop toast and not the earlier one
		// with the same text.
		ShadowToast.reset();
		view(w, "btnStop").performClick();
		waitForToast(w.getString(R.string.comm_commandsentsuccessed));
		assertTrue(sent("sendcommand?&devid=" + dev.id() + "&command=RainClose&params=param:2;type:1;whichvalve:2"));
		waitFor("zone 2 idle", () -> view(w, "tv_num_2_time").getVisibility() == View.INVISIBLE
				&& art(view(w, "num_2").getBackground()).equals("valvebk0"));
		// Both ended runs are stored in the waterlog table in zone order, and zone 2's run lasted
		// less than a minute.
		List<Row> log = cloud.table("waterlog").rows;
		assertEquals(2, log.size());
		assertEquals("1 Zone 1 2 Zone 2", log.get(0).str("num") + " " + log.get(0).str("zonename") + " "
				+ log.get(1).str("num") + " " + log.get(1).str("zonename"));
		assertTrue(((Double) log.get(1).get("minutes")) < 1);
	}

	@Test
	public void runsThatEndWithNoScreenWatchingShowInTheHistory() throws Exception {
		// 0.01 minutes is under a second per zone, so both runs end during the 1.5 s sleep, before
		// any screen is open.
		command("RainOnce", "param:3;type:1;whichvalve:1,2;howlong:0.01");
		Thread.sleep(1500);
		// Dial index 4 leads to the history, and histroy_list opens the list of runs.
		Activity history = show(touchDial(openHub("BX0001"), 4));
		history.findViewById(R.id.histroy_list).performClick();
		ListView list = (ListView) next(history).findViewById(R.id.history_listview);
		// The list fills in later; the wait expects three rows.
		waitFor("both zones' runs", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void aScreenClosedAndOpenedAgainEndsTheClosedOnesPolling() {
		// The screen's queryThread, read by reflection, is the thread whose end the test waits
		// for.
		Thread polling = (Thread) field(open("BX0001"), "queryThread");
		int before = polls();
		// A fresh getzonetime request shows the thread has run at least one poll before the screen
		// is replaced.
		waitFor("a poll, then its pause", () -> polls() > before);
		reopen();
		waitFor("the closed screen's polling to end", () -> !polling.isAlive());
	}

	@Test
	public void presetsAreSavedAndFillTheZones() {
		// Seeds preset 3 as zones 2 and 4 with minutes 0,7,0,9. The param holds the selected
		// zones, a dash, then one minute value per slot for eight slots, as the saved
		// "1,3-10,0,5,0,0,0,0,0" shows.
		cloud.table("presets").insert("devid", dev.id(), "num", "3", "param", "2,4-0,7,0,9,0,0,0,0");
		WateringActivity w = open("BX0001");
		view(w, "preset_btn").performClick();
		assertEquals(View.VISIBLE, view(w, "preset").getVisibility());
		view(w, "num_1").performClick();
		view(w, "num_3").performClick();
		minutes(w, 1, "10");
		minutes(w, 3, "5");
		// touch_save arms saving, which preset_remind shows. The next preset tap stores the
		// current zones into that slot instead of loading it.
		view(w, "touch_save").performClick();
		assertEquals(View.VISIBLE, view(w, "preset_remind").getVisibility());
		view(w, "preset2").performClick();
		waitForToast(w.getString(R.string.save_sucessful));
		assertEquals("1,3-10,0,5,0,0,0,0,0", cloud.table("presets").where("num", "2").get(0).str("param"));
		// After saving, the button's label returns to touch_save.
		assertEquals(w.getString(R.string.touch_save), text(w, "touch_save"));

		// Minutes are cleared first, so the values that appear can only come from loading preset
		// 3, which also selects its zones (valvebk1 for zone 2, valvebk0 for zone 1).
		view(w, "tvClearMins").performClick();
		view(w, "preset3").performClick();
		waitFor("preset 3's zones selected", () -> art(view(w, "num_2").getBackground()).equals("valvebk1")
				&& art(view(w, "num_1").getBackground()).equals("valvebk0"));
		assertEquals("0 7 0 9", text(w, "ettime1") + " " + text(w, "ettime2") + " " + text(w, "ettime3") + " "
				+ text(w, "ettime4"));
		// Preset 2 now loads the values that were just saved into it.
		view(w, "preset2").performClick();
		assertEquals("10 0 5 0", text(w, "ettime1") + " " + text(w, "ettime2") + " " + text(w, "ettime3") + " "
				+ text(w, "ettime4"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aLongPressOnAZoneNameRenamesIt() {
		// Under xhdpi, the text size is compared with tvname_byte_size_10, the size applied to a
		// ten-character name such as Front Lawn.
		WateringActivity w = open("BX0001");
		view(w, "tv_num_3").performLongClick();
		// A long press opens a rename dialog filled with the current name.
		EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_edit);
		assertEquals("Zone 3", name.getText().toString());
		name.setText("Front Lawn");
		press(AlertDialog.BUTTON_POSITIVE);
		waitForToast(w.getString(R.string.comm_zone_commandsentsuccessed));
		assertEquals("Front Lawn", text(w, "tv_num_3"));
		assertEquals(w.getResources().getDimension(R.dimen.tvname_byte_size_10), ((TextView) view(w, "tv_num_3")).getTextSize(), 0.01);
		// Zone 3 is entry 2 of this device's rows in the zones table.
		assertEquals("Front Lawn", cloud.table("zones").where("devid", dev.id()).get(2).str("zonename"));
	}

	@Test
	public void aZoneNameClearedInTheRenameDialogIsStillSent() {
		WateringActivity w = open("BX0001");
		view(w, "tv_num_3").performLongClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_edit)).setText("");
		press(AlertDialog.BUTTON_POSITIVE);
		waitForToast(w.getString(R.string.comm_zone_commandsentsuccessed));
		// An empty name is not refused; it is stored as "".
		assertEquals("", cloud.table("zones").where("devid", dev.id()).get(2).str("zonename"));
	}

	/** The picture the camera, gallery or crop screen hands back: a small real JPEG. */
	private static File jpeg(File file) throws Exception {
		// Parent folders are created because the path comes from the screen's request. The picture
		// is 8 by 8 RGB with one coloured pixel, written as JPEG.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(2, 2, 0x336699);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** The request the screen made of another app with this action, answered as the host would. */
	private static Intent answer(Activity a, String action, Intent result) {
		IntentForResult request;
		// Skips started activities until one with the given action comes up, then delivers
		// RESULT_OK with the given data to the screen as that activity's result.
		do {
			request = shadowOf(a).getNextStartedActivityForResult();
		} while (request != null && !action.equals(request.intent.getAction()));
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
		return request.intent;
	}

	@Test
	public void aZonePhotoFromTheCameraOrGalleryIsCroppedSavedAndShownFromItsAddress() throws Exception {
		WateringActivity w = open("BX0001");
		view(w, "zone_photo2").performClick();
		// The zone photo click opens a popup whose content holds the Camera, Photo and save
		// buttons.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		content.findViewById(R.id.Camera).performClick();
		IntentForResult capture = shadowOf(w).peekNextStartedActivityForResult();
		// Other started activities may come before the capture request; they are used up until
		// IMAGE_CAPTURE is next.
		while (!"android.media.action.IMAGE_CAPTURE".equals(capture.intent.getAction())) {
			shadowOf(w).getNextStartedActivityForResult();
			capture = shadowOf(w).peekNextStartedActivityForResult();
		}
		Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The JPEG is written at the path the screen named in EXTRA_OUTPUT before the camera
		// result is delivered.
		jpeg(new File(shot.getPath()));
		answer(w, "android.media.action.IMAGE_CAPTURE", null);
		// After the camera result, the screen asks to crop that same file.
		assertEquals(shot, shadowOf(w).getNextStartedActivityForResult().intent.getData());

		content.findViewById(R.id.Photo).performClick();
		File picked = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"));
		answer(w, "android.intent.action.PICK", new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(w).peekNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// The cropped picture is written where the crop request's output extra points before the
		// crop result is delivered.
		jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
		answer(w, "com.android.camera.action.CROP", null);
		content.findViewById(R.id.save).performClick();
		waitForToast("Saved successfully.");
		assertFalse(popup.isShowing());
		// "" means zone 2 no longer shows a resource image but the cropped picture.
		assertEquals("", art(((ImageView) view(w, "zone_photo2")).getDrawable()));
		// Zone 2 is entry 1 of this device's zones, and its image address points at the stub's
		// host.
		String url = cloud.table("zones").where("devid", dev.id()).get(1).str("image");
		assertTrue(url, url.startsWith("http://" + System.getProperty("brilanix.host", "localhost:8480") + "/"));

		WateringActivity again = reopen();
		// On the reopened screen, zone 1 still shows default_zone, while zone 2's stored photo is
		// loaded from its address.
		assertEquals("default_zone", art(((ImageView) view(again, "zone_photo1")).getDrawable()));
		waitFor("the stored photo", () -> ((ImageView) view(again, "zone_photo2")).getDrawable() != null
				&& art(((ImageView) view(again, "zone_photo2")).getDrawable()).equals(""));
	}

	/** Opens the zone's photo popup and picks a gallery picture through the crop screen; returns the popup's view. */
	private static View pickPhoto(WateringActivity w, int zone) throws Exception {
		view(w, "zone_photo" + zone).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.findViewById(R.id.Photo).performClick();
		File picked = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"));
		answer(w, "android.intent.action.PICK", new Intent().setData(Uri.fromFile(picked)));
		Uri cropped = shadowOf(w).peekNextStartedActivityForResult().intent.getParcelableExtra("output");
		jpeg(new File(cropped.getPath()));
		answer(w, "com.android.camera.action.CROP", null);
		return content;
	}

	@Test
	public void aZonePhotoThatFailsToUploadAfterOneThatSavedSaysSo() throws Exception {
		WateringActivity w = open("BX0001");
		pickPhoto(w, 2).findViewById(R.id.save).performClick();
		waitForToast("Saved successfully.");
		View content = pickPhoto(w, 3);
		// The first save has already succeeded, so stopping the stub makes only the second upload
		// fail, and zone 3 keeps default_zone.
		cloud.stop(); // the network is gone
		content.findViewById(R.id.save).performClick();
		waitForToast("Save failed. Please try again later.");
		assertEquals("default_zone", art(((ImageView) view(w, "zone_photo3")).getDrawable()));
	}

	@Test
	public void aTwelveZoneControllerShowsMoreZonesAndItsMasterValve() {
		// BX0003 with mastertag 1 turns its twelfth slot into the master valve, with no minutes
		// field and a notice instead of a selection when tapped.
		cloud.table("devices").find("devcode", "BX0003").put("mastertag", "1");
		WateringActivity w = open("BX0003");
		assertEquals(View.GONE, view(w, "zones_expanding").getVisibility());
		// The zones past the first rows stay gone until tvExpanding_down is tapped.
		view(w, "tvExpanding_down").performClick();
		assertEquals(View.VISIBLE, view(w, "zones_expanding").getVisibility());
		assertEquals("Zone 11|Master Valve", text(w, "tv_num_11") + "|" + text(w, "tv_num_12"));
		assertEquals(View.INVISIBLE, view(w, "ettime12").getVisibility());
		view(w, "num_12").performClick();
		waitForToast("This is the master valve.");

		minutes(w, 1, "5");
		minutes(w, 11, "7");
		// Clearing minutes also resets the zones in the expanded rows, such as zone 11.
		view(w, "tvClearMins").performClick();
		assertEquals("0 0", text(w, "ettime1") + " " + text(w, "ettime11"));
		view(w, "tvExpanding").performClick();
		assertEquals(View.GONE, view(w, "zones_expanding").getVisibility());
	}
}
