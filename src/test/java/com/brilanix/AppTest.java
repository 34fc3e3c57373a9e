/*
 * Base of the app's Robolectric tests. Each test gets a fresh CloudStub before it runs; after it,
 * every screen it built is closed, newest first, and then the cloud is stopped. Screens are built
 * through build(), which records them in a static list. started(), next() and waitForNext() follow
 * the screens an activity starts, and waitFor() runs the main looper while replies arrive from
 * background threads. guardedTap() spaces taps a second apart on the real clock, counted from the
 * test's last guarded tap.
 */
package com.brilanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cloudstub.CloudStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test of the app shares: a fresh stand-in cloud, the screens it builds (closed after
 * the test), taps as a user makes them, and waiting for the app's replies.
 */
public abstract class AppTest {

	protected CloudStub cloud;
	/** The screens the test built, closed after it: some poll the cloud until then. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** When the test last made a tap that the app's double-tap guard counts. */
	private static long lastGuardedTap;

	@Before
	public void startCloud() throws Exception {
		cloud = CloudStub.start();
		// Zero lets the first guarded tap of a test go ahead without waiting.
		lastGuardedTap = 0;
	}

	@After
	public void closeScreensThenStopCloud() {
		try {
			while (!screens.isEmpty()) {
				// Closing newest first takes the screens down in the reverse of the order they
				// were opened.
				screens.remove(screens.size() - 1).close();
			}
		} finally {
			// Stopped in finally, so the cloud goes down even if closing a screen throws.
			cloud.stop();
		}
	}

	/** Starts the activity the manifest names as the launcher, as the device's home screen does. */
	protected static Activity launch() {
		// The manifest must declare a launcher activity for the package; otherwise the platform
		// returns no intent.
		return show(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brilanix"));
	}

	/** Builds and shows the screen the intent names, as the system would. */
	protected static Activity show(Intent intent) {
		return build(intent).get();
	}

	/** Builds and shows the screen the intent names; returns its controller, for the tests that drive its life cycle. */
	protected static ActivityController<? extends Activity> build(Intent intent) {
		try {
			// The intent must name an explicit component, whose class is loaded by name; setup()
			// takes the activity through to resumed and visible.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			screens.add(screen);
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Closes a screen the test built, as leaving it does. */
	protected static void close(Activity screen) {
		for (int i = 0; i < screens.size(); i++) {
			// Screens are matched by identity; a screen not built through build(), or already
			// closed, fails the test.
			if (screens.get(i).get() == screen) {
				screens.remove(i).close();
				return;
			}
		}
		throw new AssertionError(screen.getLocalClassName() + " is not open");
	}

	/** The intent of the next app screen the activity started. */
	protected static Intent started(Activity from) {
		if (!startedScreen(from)) {
			throw new AssertionError(from.getLocalClassName() + " started no screen");
		}
		// This consumes the intent, so the next call sees the one after it.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds and shows the next app screen the activity started. */
	protected static Activity next(Activity from) {
		return show(started(from));
	}

	/** Waits until the activity starts a screen, then builds and shows it. */
	protected static Activity waitForNext(Activity from) {
		waitFor(from.getLocalClassName() + " to start a screen", () -> startedScreen(from));
		return next(from);
	}

	/** Whether an app screen is next among those started; other apps' (permission requests) are passed over. */
	private static boolean startedScreen(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// Skipped intents are taken off the queue, so a later started() doesn't see them either.
		while (intent != null && intent.getComponent() == null) {
			shadowOf(from).getNextStartedActivity();
			intent = shadowOf(from).peekNextStartedActivity();
		}
		return intent != null;
	}

	/** Signs in through the launcher's sign-in form; returns the gardens screen it opens. */
	protected static Activity signIn(String email, String password) {
		Activity signin = launch();
		((EditText) signin.findViewById(R.id.etUserName)).setText(email);
		((EditText) signin.findViewById(R.id.etPassword)).setText(password);
		signin.findViewById(R.id.btnSignin).performClick();
		return waitForNext(signin);
	}

	/**
	 * Makes a tap that the app's double-tap guard (BrilanixApp.FrequencyControl) counts. The guard
	 * refuses one within a second of the last, on the real clock, so this one comes a second after
	 * the test's last such tap, as a user's would.
	 */
	protected static void guardedTap(Runnable tap) {
		// The wait goes through waitFor, so the main looper keeps running during the gap.
		waitFor("a second since the last tap", () -> System.currentTimeMillis() - lastGuardedTap >= 1000);
		tap.run();
		// The stamp is taken after the tap, so the next gap counts from when this tap finished.
		lastGuardedTap = System.currentTimeMillis();
	}

	/** Presses a button of the latest dialog; the dialog hands the click on through the main looper. */
	protected static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs the posted click handler before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the time label, and sets the time in the picker it opens. */
	protected static void pickTime(Activity screen, int label, int hour, int minute) {
		screen.findViewById(label).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Confirming hands the picker's result on through the main looper, which is idled next.
		picker.updateTime(hour, minute);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; replies arrive on real threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 seconds.
		long deadline = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// The looper is idled before each check, so results posted from background threads are
			// delivered before the condition is read; the deadline is checked only after a failed
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the latest toast says the text. */
	protected static void waitForToast(String text) {
		waitFor("toast \"" + text + "\" (latest: " + ShadowToast.getTextOfLatestToast() + ")",
				() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until a toast with the text was shown: several replies may toast at once. */
	protected static void waitForShownToast(String text) {
		waitFor("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
	}

	/** Scrolls the list as a user would until the row is on the screen; returns the row's view. */
	protected static View rowView(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// At most 20 scrolls of a third of the list's height each, which reaches about seven list
		// heights down.
		for (int i = 0; i < 20 && position > list.getLastVisiblePosition(); i++) {
			list.scrollListBy(list.getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The list's children are only the visible rows, so the position is taken relative to the
		// first visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("row " + position + " is shown", row.isShown() && row.getHeight() > 0);
		return row;
	}

	/** The text of the screen's view. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A field that an object keeps to itself. */
	protected static Object field(Object o, String name) {
		try {
			// Only fields declared by the object's own class are found, not inherited ones; a
			// missing field fails the test.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a user sees on the screen, in layout order. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field shows its hint in parentheses, so an empty EditText with hint Email
			// adds "[EditText] (Email)"; a view with neither text nor hint adds nothing.
			String text = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (text.length() > 0) {
				sb.append('[').append(v.getClass().getSimpleName()).append("] ").append(text).append('\n');
			}
		}
	}
}
