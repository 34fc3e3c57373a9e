package com.brilanix.activity.devctr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.activity.TurnplateView;
import com.brilanix.comm.BrilanixApp;

import cloudstub.Data;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The way to the controller's screens: sign in, open the garden's hub, touch its dial. */
abstract class HubScreens extends AppTest {

	/** The time zone of the stand-in's controllers; their days begin there. */
	static final ZoneId DEVICE_ZONE = ZoneId.of("America/Los_Angeles");

	protected int userId;
	protected int devId;

	/** Signs in with a garden linked to controller BX0001 and opens its hub once the dial shows. */
	protected Activity openHub() {
		userId = cloud.addUser("ann@example.com", "secret1");
		int garden = cloud.addGarden(userId, "Back Yard", "garden2");
		devId = cloud.link(garden, "BX0001").id();
		Activity gardens = signIn("ann@example.com", "secret1");
		gardens.findViewById(R.id.btn_OpenDevCtr).performClick();
		Activity hub = waitForNext(gardens);
		waitFor("the dial", () -> dialLayout(hub).getChildCount() > 0);
		return hub;
	}

	/** Touches the dial's icon with this flag at the centre the dial computed; returns the intent it started. */
	protected static android.content.Intent touchDial(Activity hub, int flag) throws Exception {
		TurnplateView dial = (TurnplateView) dialLayout(hub).getChildAt(0);
		Field points = TurnplateView.class.getDeclaredField("points");
		points.setAccessible(true);
		for (Object p : (Object[]) points.get(dial)) {
			if (field(p, "flag").getInt(p) == flag) {
				afterAPause();
				long now = SystemClock.uptimeMillis();
				dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
						field(p, "x").getFloat(p), field(p, "y").getFloat(p), 0));
				return shadowOf(hub).getNextStartedActivity();
			}
		}
		throw new AssertionError("no dial icon " + flag);
	}

	private static ViewGroup dialLayout(Activity hub) {
		return (ViewGroup) hub.findViewById(R.id.openDevCtrLayout);
	}

	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The user's last tap was more than a second ago, so the app's double-tap guard lets the next one pass. */
	protected static void afterAPause() throws Exception {
		Field last = BrilanixApp.FrequencyControl.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/** Today's row of the stand-in's weekly forecast, offset by days, in the controller's time zone. */
	static String[] forecast(int days) {
		int weekday = LocalDate.now(DEVICE_ZONE).plusDays(days).getDayOfWeek().getValue();
		for (String[] w : Data.rows("weather.csv")) {
			if (Integer.parseInt(w[0]) == weekday) {
				return w;
			}
		}
		throw new AssertionError("no forecast for weekday " + weekday);
	}

	/** The texts the view draws at this size. */
	static List<String> drawnTexts(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
