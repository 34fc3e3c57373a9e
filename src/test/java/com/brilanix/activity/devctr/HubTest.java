package com.brilanix.activity.devctr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cloudstub.Table.Row;

import com.brilanix.AppTest;
import com.brilanix.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the settings and rain-delay tests share: a signed-in account whose garden has a controller,
 * the garden's hub, and touching the icons of the hub's dial.
 */
public abstract class HubTest extends AppTest {

	protected int gardenId;
	protected Row device;
	/** The screens the dial opened, closed after each test (the rain delay ones poll until then). */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Signs in with a garden linked to the controller of that serial; returns the gardens screen. */
	protected Activity signInWith(String devcode) {
		gardenId = cloud.addGarden(cloud.addUser("ann@example.com", "secret1"), "Back Yard", "garden1");
		device = cloud.link(gardenId, devcode);
		return signIn("ann@example.com", "secret1");
	}

	/** Signs in with a garden linked to the controller of that serial and opens the garden's hub. */
	protected Activity openHub(String devcode) {
		Activity gardens = signInWith(devcode);
		gardens.findViewById(R.id.btn_OpenDevCtr).performClick();
		Activity hub = next(gardens);
		waitFor("the hub's dial", () -> dial(hub) != null);
		return hub;
	}

	/** The hub's dial (TurnplateView), once it is shown. */
	protected static View dial(Activity hub) {
		ViewGroup layout = (ViewGroup) hub.findViewById(R.id.openDevCtrLayout);
		return layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
	}

	/** Touches the centre of the dial's icon with that flag (0 settings, 3 rain delay); returns the screen it opens. */
	protected Activity tap(Activity hub, int flag) {
		View dial = dial(hub);
		Object icon = ((Object[]) read(dial, "points"))[flag];
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (Float) read(icon, "x"),
				(Float) read(icon, "y"), 0);
		// the dial takes no second touch within a second of the last one: touch until a screen opens
		waitFor("icon " + flag + " to open its screen", () -> {
			dial.dispatchTouchEvent(down);
			return shadowOf(hub).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(hub).getNextStartedActivity();
		try {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			opened.add(screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> screen : opened) {
			screen.pause().stop().destroy();
		}
	}

	/** A field the dial keeps to itself. */
	protected static Object read(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
