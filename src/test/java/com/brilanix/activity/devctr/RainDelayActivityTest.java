/*
 * Robolectric tests of the rain-delay screens opened from point 3 of the hub's dial. Controller
 * BX0001 gets RainDelayActivity and BX0002 gets RainDelayTwoActivity, each with its own hour
 * limit. The device row's raindelay_end and on_delay fields drive what the screens show, and each
 * command or poll is checked through the cloud's request log. To swap controllers, a test sets the
 * device's gardenid to 0, links BX0002 to the garden, and reopens the hub so it reads the garden
 * again before a screen opens. polls and pollers count the getraindelay requests and the polling
 * threads.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.brilanix.HubTest;
import com.brilanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RainDelayActivityTest extends HubTest {

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The art the hub's dial draws its rain-delay icon from. */
	private static int rainDelayIcon(Activity hub) {
		// The dial's points array is read by reflection, and the point at index 3, the one
		// openFromDial(hub, 3) opens, holds the bitmap. That bitmap was made from another one, so
		// its resource is found one step back.
		Bitmap icon = (Bitmap) field(((Object[]) field(dial(hub), "points"))[3], "bitmap");
		return shadowOf(shadowOf(icon).getCreatedFromBitmap()).getCreatedFromResId();
	}

	private Activity reopenHub(Activity hub) {
		Activity again = show(hub.getIntent());
		// The reopened hub draws its dial only after it loads, so the wait ends once dial() finds
		// one.
		waitFor("the hub's dial", () -> dial(again) != null);
		return again;
	}

	private static void apply(Activity screen, String hours) {
		((EditText) screen.findViewById(R.id.etDelayTimeHour)).setText(hours);
		screen.findViewById(R.id.btnApply).performClick();
	}

	/** How many times the screens have asked for the rain delay: once a poll. */
	private int polls() {
		// The log is counted under its own lock, since polling threads append to it while the test
		// reads.
		synchronized (cloud.log) {
			return (int) cloud.log.stream().filter(r -> r.startsWith("getraindelay")).count();
		}
	}

	/** The rain-delay screen's polling threads now running, but for those given. */
	private static List<Thread> pollers(List<Thread> besides) {
		List<Thread> pollers = new ArrayList<Thread>();
		// A thread counts as a poller when any of its frames is a run method of a nested class of
		// RainDelayActivity; threads in besides, found before the screen opened, are left out.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : t.getValue()) {
				if (f.getClassName().startsWith(RainDelayActivity.class.getName() + "$")
						&& f.getMethodName().equals("run") && !besides.contains(t.getKey())) {
					pollers.add(t.getKey());
					// Stopping at the first matching frame adds each thread only once.
					break;
				}
			}
		}
		return pollers;
	}

	@Test
	public void aDelayInHoursCountsDownAndIsApplied() {
		Activity hub = openHub("BX0001");
		// The delay ends two hours and thirty seconds from now, so the countdown starts with "02 :
		// 00 : ".
		device.put("raindelay_end", System.currentTimeMillis() + (2 * 3600 + 30) * 1000L);
		Activity delay = openFromDial(hub, 3);
		assertTrue(delay instanceof RainDelayActivity);
		waitFor("the countdown", () -> text(delay, R.id.tvDelayTime).startsWith("02 : 00 : "));
		// Three presses bring the hour field to 12, and the command sends minutes: 12 × 60 = 720.
		for (int i = 0; i < 3; i++) {
			delay.findViewById(R.id.btnPlus).performClick();
		}
		assertEquals("12", text(delay, R.id.etDelayTimeHour));
		delay.findViewById(R.id.btnApply).performClick();
		waitForToast(delay.getString(R.string.comm_commandsentsuccessed));
		assertTrue(cloud.log.contains("updateraindelay?&devid=" + device.id() + "&interv=720"));
		long left = (Long) device.get("raindelay_end") - System.currentTimeMillis();
		// The device's new end must lie within one minute of twelve hours from now.
		assertTrue(String.valueOf(left), Math.abs(left - 12 * 3600_000L) < 60_000);
	}

	@Test
	public void olderControllersGetTheScreenWithoutTheInfiniteDelay() {
		Activity delay = openFromDial(openHub("BX0002"), 3);
		assertTrue(delay instanceof RainDelayTwoActivity);
		// With no delay set, the older screen counts down from zero.
		waitFor("the countdown", () -> text(delay, R.id.tvDelayTime).equals("00 : 00 : 00"));
		assertFalse(screenText(delay).contains("Infinite"));
		delay.findViewById(R.id.two_days).performClick();
		int hours = Integer.parseInt(text(delay, R.id.etDelayTimeHour));
		// The two-days choice sets a number of hours above 24 and at most 48, and the command
		// carries that number times 60.
		assertTrue(String.valueOf(hours), hours > 24 && hours <= 48);
		delay.findViewById(R.id.btnApply).performClick();
		waitForToast(delay.getString(R.string.comm_commandsentsuccessed));
		assertTrue(cloud.log.contains("updateraindelay?&devid=" + device.id() + "&interv=" + hours * 60));
	}

	@Test
	public void aDelayOverTheFirmwaresLimitIsRefused() {
		Activity hub = openHub("BX0001");
		Activity delay = openFromDial(hub, 3);
		waitFor("the countdown", () -> shown(delay, R.id.tvDelayTime));
		// 121 hours is refused here with the 120-hour message; later 73 is refused on the older
		// screen with the 72-hour message, and the log shows neither was sent.
		apply(delay, "121");
		waitForToast(delay.getString(R.string.max_delay120));

		// the garden's controller swapped for one with firmware 2.2.6
		device.put("gardenid", 0);
		cloud.link(gardenId, "BX0002");
		Activity older = openFromDial(reopenHub(hub), 3);
		assertTrue(older instanceof RainDelayTwoActivity);
		waitFor("the countdown", () -> text(older, R.id.tvDelayTime).length() > 0);
		apply(older, "73");
		waitForToast(older.getString(R.string.max_delay72));
		assertFalse(cloud.log.toString().contains("updateraindelay"));
	}

	@Test
	public void theInfiniteDelayTurnsOnAndOffAndTheHubShowsIt() {
		Activity hub = openHub("BX0001");
		// Without the infinite delay the dial shows twopanes; once on_delay is "1" a reopened hub
		// shows twopanes_1.
		assertEquals(R.drawable.devctr_raindelay_twopanes, rainDelayIcon(hub));
		Activity delay = openFromDial(hub, 3);
		waitFor("the countdown", () -> shown(delay, R.id.tvDelayTime));
		delay.findViewById(R.id.btn_mastervalve).performClick();
		waitForToast("success");
		assertEquals("1", device.str("on_delay"));
		assertTrue(shown(delay, R.id.tvDelayfTime));

		Activity hubAgain = reopenHub(hub);
		assertEquals(R.drawable.devctr_raindelay_twopanes_1, rainDelayIcon(hubAgain));
		Activity again = openFromDial(hubAgain, 3);
		waitFor("the infinite delay", () -> shown(again, R.id.tvDelayfTime));
		// The btn_sub background marks the infinite delay as on when the screen opens again.
		assertEquals(R.drawable.btn_sub, shadowOf(again.findViewById(R.id.btn_mastervalve).getBackground()).getCreatedFromResId());
		// An hour-long delay is set first, so turning the infinite delay off must both clear
		// on_delay and reset raindelay_end to 0, each with its own toast.
		device.put("raindelay_end", System.currentTimeMillis() + 3600_000L);
		again.findViewById(R.id.btn_mastervalve).performClick();
		waitFor("both replies", () -> ShadowToast.showedToast("success")
				&& ShadowToast.showedToast(again.getString(R.string.comm_commandsentsuccessed)));
		assertEquals("0", device.str("on_delay"));
		assertEquals(0L, device.get("raindelay_end"));
		assertTrue(shown(again, R.id.tvDelayTime));
	}

	@Test
	public void aPollThatFailsWaitsBeforeTheNext() throws Exception {
		Activity hub = openHub("BX0001");
		Activity delay = openFromDial(hub, 3);
		waitFor("the countdown", () -> shown(delay, R.id.tvDelayTime));
		device.put("gardenid", 0);
		cloud.link(gardenId, "BX0002");
		Activity older = openFromDial(reopenHub(hub), 3);
		waitFor("the countdown", () -> text(older, R.id.tvDelayTime).length() > 0);
		int before = polls();
		// Both rows are deleted under the cloud's lock, so no poll sees one controller gone and
		// the other still there.
		synchronized (cloud) { // both controllers gone from the cloud, so each screen's next poll fails
			cloud.table("devices").delete(device);
			cloud.table("devices").delete(cloud.table("devices").find("devcode", "BX0002"));
		}
		// Two more polls means each of the two screens has polled at least once since the
		// deletion.
		waitFor("a failed poll of each screen", () -> polls() >= before + 2);
		int failed = polls();
		Thread.sleep(2000);
		// At most one poll in the next two seconds shows that the failing screens wait between
		// polls.
		assertTrue(String.valueOf(polls() - failed), polls() - failed <= 1);
	}

	@Test
	public void aScreenClosedAndOpenedAgainEndsTheClosedOnesPolling() {
		Activity hub = openHub("BX0001");
		// Pollers already running before this screen opens are recorded so the new screen's thread
		// can be told apart.
		List<Thread> others = pollers(new ArrayList<Thread>());
		Activity delay = openFromDial(hub, 3);
		waitFor("its polling", () -> pollers(others).size() == 1);
		Thread polling = pollers(others).get(0);
		close(delay);
		Activity again = openFromDial(hub, 3);
		waitFor("the countdown", () -> shown(again, R.id.tvDelayTime));
		// Opening the screen again must end the closed screen's thread, not leave both polling.
		waitFor("the closed screen's polling to end", () -> !polling.isAlive());
	}
}
