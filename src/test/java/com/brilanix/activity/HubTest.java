package com.brilanix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.comm.BrilanixApp;

import java.lang.reflect.Field;

/** Tests that reach a controller's screens as the app does: gardens, then the hub's dial. */
public abstract class HubTest extends AppTest {

	protected int gardenId;

	/** Signs in an account whose garden "Back Yard" has the controller, and opens its hub. */
	protected Activity openHub(String devcode) {
		int user = cloud.addUser("ann@example.com", "secret1");
		gardenId = cloud.addGarden(user, "Back Yard", "garden2");
		cloud.link(gardenId, devcode);
		Activity gardens = signIn("ann@example.com", "secret1");
		gardens.findViewById(R.id.btn_OpenDevCtr).performClick();
		Activity hub = next(gardens);
		waitFor("the dial", () -> ((ViewGroup) hub.findViewById(R.id.openDevCtrLayout)).getChildCount() > 0);
		return hub;
	}

	protected static TurnplateView dial(Activity hub) {
		return (TurnplateView) ((ViewGroup) hub.findViewById(R.id.openDevCtrLayout)).getChildAt(0);
	}

	/** The user pauses a second, as the app's double-tap guard asks between two taps. */
	protected static void pause() {
		try {
			Field last = BrilanixApp.FrequencyControl.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, System.currentTimeMillis() - 1000);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Touches the dial at the centre of its icon (0 settings .. 5 weather), as the view placed it,
	 * after a pause, and returns the screen the hub starts.
	 */
	protected static Intent tap(Activity hub, int icon) {
		pause();
		try {
			Field points = TurnplateView.class.getDeclaredField("points");
			points.setAccessible(true);
			TurnplateView.IconPoint p = ((TurnplateView.IconPoint[]) points.get(dial(hub)))[icon];
			long t = SystemClock.uptimeMillis();
			dial(hub).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
			dial(hub).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return shadowOf(hub).getNextStartedActivity();
	}
}
