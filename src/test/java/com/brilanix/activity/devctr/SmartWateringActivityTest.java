/*
 * Tests the smart watering forecast screen, reached from the hub's dial at index 5, and the
 * fine-tune screen it opens. Expected values come from `forecast(d)`, a string array for the day d
 * days from today, so the assertions follow whatever weather the stub serves instead of fixed
 * numbers. The pinch helpers build raw one- and two-pointer MotionEvents and dispatch them
 * straight to the zoom view, which is how a day's percentage gets changed. Other tests replace the
 * stub's forecast endpoint to force empty, failing or held replies.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.brilanix.HubTest;
import com.brilanix.R;

import cloudstub.CloudStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmartWateringActivityTest extends HubTest {

	/**
	 * Entry d-1 of each array is the view for day d after today, from tomorrow up to day 4.
	 */
	private static final int[] DAY_PERCENT = {R.id.tv_finetune1, R.id.tv_finetune2, R.id.tv_finetune3, R.id.tv_finetune4};
	private static final int[] DAY_TEMP = {R.id.tv_temprh1, R.id.tv_temprh2, R.id.tv_temprh3, R.id.tv_temprh4};

	@Test
	public void weatherIconShowsTodayAndFourDaysOfTheForecast() throws Exception {
		Intent intent = touchDial(openHub("BX0001"), 5);
		assertEquals(SmartWateringActivity.class.getName(), intent.getComponent().getClassName());
		Activity weather = show(intent);
		waitForForecast(weather);

		String[] today = forecast(0);
		assertEquals("USA Irvine CA", text(weather, R.id.tv_loc));
		// Fields 3 and 4 are shown as a pair in °F. Field 6 is today's extra percentage, and field
		// 5 is the percentage also used for the later days.
		assertEquals(today[3] + "/" + today[4] + "°F", text(weather, R.id.tv_temp));
		assertEquals(" " + today[6] + "% (Today)", text(weather, R.id.tv_temprh));
		assertEquals(today[5] + "%", text(weather, R.id.tv_raining));
		assertEquals(" " + today[8], text(weather, R.id.tv_sunrise));
		assertEquals(" " + today[9], text(weather, R.id.tv_sunset));
		assertEquals("Tomorrow", text(weather, R.id.tv_Date1));
		for (int d = 1; d <= 4; d++) {
			assertEquals(forecast(d)[5] + "%", text(weather, DAY_PERCENT[d - 1]));
			assertEquals(forecast(d)[3] + "/" + forecast(d)[4] + "°F", text(weather, DAY_TEMP[d - 1]));
		}
		// the last rain of the past week, in inches, and its weekday
		String[] days = {"", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat", "Sun"};
		// Walks back from today through six earlier days and checks the first one whose rain
		// (field 7) is above zero. For example, 12.7 mm is shown as " 0.50 Inch", and field 0
		// picks the weekday from `days`, where index 0 is unused and 1 is Mon. If no day had rain,
		// nothing is checked.
		for (int back = 0; back < 7; back++) {
			String[] w = forecast(-back);
			if (Double.parseDouble(w[7]) > 0) {
				assertEquals(String.format(Locale.US, " %.2f Inch", Double.parseDouble(w[7]) / 25.4),
						text(weather, R.id.tv_rain));
				assertEquals(" (" + days[Integer.parseInt(w[0])] + ")", text(weather, R.id.rainFallTime));
				break;
			}
		}
	}

	@Test
	public void pinchingADayAndApplyingChangesItsPercentage() throws Exception {
		// The screen is built rather than shown, so the test itself decides when it pauses and
		// resumes around the fine-tune screen.
		ActivityController<? extends Activity> weather = build(touchDial(openHub("BX0001"), 5));
		waitForForecast(weather.get());
		weather.get().findViewById(R.id.tv_finetune1).performClick();
		Intent intent = shadowOf(weather.get()).getNextStartedActivity();
		// Pausing by hand does what leaving for the started screen would do.
		weather.pause();
		Activity fine = show(intent);

		// Spreading the fingers from 100 to 120 px is a 1.2 scale, so the result must be within 1
		// of day 1's percentage times 1.2; 50% would show as 60%.
		pinch(fine, 100, 120);
		String shown = text(fine, R.id.tv_raining);
		int tuned = Integer.parseInt(shown.replace("%", ""));
		assertEquals(Integer.parseInt(forecast(1)[5]) * 1.2, tuned, 1);
		fine.findViewById(R.id.btnFineTune).performClick();
		waitForToast(fine.getString(R.string.finetune_successed));
		// The request carries the day number and the percentage exactly as the screen showed it.
		assertTrue(cloud.log.contains("updatefinetune?&devid=" + device.id() + "&day=1&finetune=" + tuned));
		// back on the forecast it came from, which reloads without holding up the screen: the
		// reply waits until the screen has resumed
		assertTrue(fine.isFinishing());
		assertNull(shadowOf(fine).getNextStartedActivity());
		// Keeps the stub's own forecast handler, read by reflection, so the replacement can pass
		// requests to it.
		CloudStub.Endpoint forecast = ((Map<String, CloudStub.Endpoint>) field(cloud, "endpoints")).get("getweatherbydevid");
		CountDownLatch resumed = new CountDownLatch(1);
		// The replacement holds each reload until the latch opens. After 5 s it gives a 500 error
		// instead, so a resume that waited on the reply would show up as a failure.
		cloud.on("getweatherbydevid", req -> resumed.await(5, TimeUnit.SECONDS) ? forecast.serve(req) : CloudStub.err("500", "held"));
		weather.resume();
		resumed.countDown();
		// Day 1's slot shows the tuned percentage once the reload arrives.
		waitFor("the reloaded forecast", () -> shown.equals(text(weather.get(), R.id.tv_finetune1)));
		assertEquals(R.drawable.watering_finetune_1, shadowOf(
				weather.get().findViewById(R.id.tv_finetune1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void applyingWithoutAChangeOrPastOneHundredFiftyPercentSendsNothing() throws Exception {
		Activity weather = show(touchDial(openHub("BX0001"), 5));
		waitForForecast(weather);
		weather.findViewById(R.id.tv_raining).performClick();
		Activity fine = next(weather);

		// A spread from 100 to 1000 px is a tenfold scale, well past 150%, which leaves the field
		// blank. Apply then closes the screen without a request.
		pinch(fine, 100, 1000);
		assertEquals("", text(fine, R.id.tv_raining));
		fine.findViewById(R.id.btnFineTune).performClick();
		assertTrue(fine.isFinishing());
		assertFalse(cloud.log.toString().contains("updatefinetune"));
	}

	@Test
	public void aForecastThatFailsToLoadSaysTryAgainLater() throws Exception {
		Intent intent = touchDial(openHub("BX0001"), 5);
		// The row is deleted while holding the stub's lock, after the intent exists but before the
		// screen asks for its forecast.
		synchronized (cloud) {
			cloud.table("devices").delete(device);
		}
		Activity weather = show(intent);
		waitForToast(weather.getString(R.string.comm_tryagainlater));
	}

	@Test
	public void aForecastOfFewerThanFiveDaysShowsTheLoadFailure() throws Exception {
		Intent intent = touchDial(openHub("BX0001"), 5);
		// An empty weather list is fewer than five days, so the screen shows load_samrtWatering
		// and keeps layout_weather gone.
		cloud.on("getweatherbydevid", req -> CloudStub.ok(Collections.singletonMap("weather", Collections.emptyList())));
		Activity weather = show(intent);
		waitFor("the load failure", () -> weather.findViewById(R.id.load_samrtWatering).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, weather.findViewById(R.id.layout_weather).getVisibility());
	}

	private static void waitForForecast(Activity weather) {
		waitFor("the forecast", () -> weather.findViewById(R.id.layout_weather).getVisibility() == View.VISIBLE);
	}

	/** Two fingers on the picture, from span to span apart, once the picture has loaded. */
	private static void pinch(Activity fine, float from, float to) {
		View zoom = fine.findViewById(R.id.zoomView);
		// Touches are sent only once the zoom view has a touch listener, which is set after its
		// picture has loaded.
		waitFor("the picture", () -> shadowOf(zoom).getOnTouchListener() != null);
		touch(zoom, MotionEvent.ACTION_DOWN, 0f);
		// Pointer index 1 is shifted into the action bits, as MotionEvent encodes which pointer
		// went down or up.
		touch(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
		touch(zoom, MotionEvent.ACTION_MOVE, to);
		touch(zoom, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
		touch(zoom, MotionEvent.ACTION_UP, 0f);
	}

	/** One finger at (10, 10), and a second one span to its right when span > 0. */
	private static void touch(View view, int action, float span) {
		// A span of 0 means a single pointer, used for the first down and the last up.
		int count = span > 0 ? 2 : 1;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + i * span;
			coords[i].y = 10;
		}
		// Both times are 0, meta and button state are 0, precision is 1 by 1, and device, edge
		// flags, source and flags are all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
