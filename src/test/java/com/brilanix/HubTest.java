/*
 * Base for tests that start from a controller's hub. linkController fills userId, gardenId and
 * device in the CloudStub. openHub signs in, opens the hub from the gardens screen and waits for
 * its dial. touchDial reaches a screen by touching an icon's centre, which it reads from the
 * dial's private fields. forecast and drawnTexts help check weather rows and the text a view
 * draws.
 */
package com.brilanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cloudstub.Data;
import cloudstub.Table.Row;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests that reach a controller's screens as the app does: a signed-in account whose garden has
 * the controller, the garden's hub, and the icons of the hub's dial.
 */
public abstract class HubTest extends AppTest {

	/** The time zone of the stand-in's controllers; their days begin there. */
	protected static final ZoneId DEVICE_ZONE = ZoneId.of("America/Los_Angeles");

	protected int userId;
	protected int gardenId;
	/** The controller linked to the garden. */
	protected Row device;

	/** Adds the account ann@example.com whose garden "Back Yard" has the controller of that serial. */
	protected Row linkController(String devcode) {
		userId = cloud.addUser("ann@example.com", "secret1");
		gardenId = cloud.addGarden(userId, "Back Yard", "garden2");
		device = cloud.link(gardenId, devcode);
		return device;
	}

	/** Signs in the account and opens its garden's hub once the dial shows. */
	protected Activity openHub() {
		Activity gardens = signIn("ann@example.com", "secret1");
		gardens.findViewById(R.id.btn_OpenDevCtr).performClick();
		Activity hub = waitForNext(gardens);
		// dial() stays null until the layout has a child, so this waits for that child to be
		// added.
		waitFor("the hub's dial", () -> dial(hub) != null);
		return hub;
	}

	/** Links the controller of that serial to the account's garden, signs in and opens the hub. */
	protected Activity openHub(String devcode) {
		linkController(devcode);
		return openHub();
	}

	/** The hub's dial (TurnplateView), once it is shown; null before. */
	protected static View dial(Activity hub) {
		ViewGroup layout = (ViewGroup) hub.findViewById(R.id.openDevCtrLayout);
		return layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
	}

	/**
	 * Touches the dial at the centre the view computed for the icon (0 settings, 1 manual watering,
	 * 2 schedules, 3 rain delay, 4 history, 5 weather); returns the intent of the screen it starts.
	 */
	protected static Intent touchDial(Activity hub, int icon) {
		View dial = dial(hub);
		// The dial's points array, and each point's x and y, are private and read by reflection;
		// the float fields come back boxed as Float.
		Object point = ((Object[]) field(dial, "points"))[icon];
		float x = (Float) field(point, "x");
		float y = (Float) field(point, "y");
		guardedTap(() -> {
			long t = SystemClock.uptimeMillis();
			// A down and an up at the same place and time make a tap, run inside guardedTap
			// because the app's double-tap guard counts it.
			dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		});
		return started(hub);
	}

	/** Touches the dial's icon, and builds and shows the screen it starts. */
	protected static Activity openFromDial(Activity hub, int icon) {
		return show(touchDial(hub, icon));
	}

	/** The stand-in's weekly forecast row of today, offset by days, in the controller's time zone. */
	protected static String[] forecast(int days) {
		// DayOfWeek values run from 1 for Monday to 7 for Sunday; on a Friday in the controller's
		// zone, forecast(2) looks for the row whose first column is 7.
		int weekday = LocalDate.now(DEVICE_ZONE).plusDays(days).getDayOfWeek().getValue();
		for (String[] w : Data.rows("weather.csv")) {
			if (Integer.parseInt(w[0]) == weekday) {
				return w;
			}
		}
		throw new AssertionError("no forecast for weekday " + weekday);
	}

	/** The texts the view draws at this size. */
	protected static List<String> drawnTexts(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		// Drawing onto a bitmap canvas lets the Robolectric shadow record each text call in
		// drawing order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
