package com.brilanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cloudstub.CloudStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What every test of the app shares: a fresh stand-in cloud, and waiting for the app's replies. */
public abstract class AppTest {

	protected CloudStub cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = CloudStub.start();
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/** Starts the activity the manifest names as the launcher, as the device's home screen does. */
	protected static Activity launch() {
		return show(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brilanix"));
	}

	/** Builds and shows the screen the intent names, as the system would. */
	protected static Activity show(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds and shows the next app screen the activity started. */
	protected static Activity next(Activity from) {
		if (!startedScreen(from)) {
			throw new AssertionError(from.getLocalClassName() + " started no screen");
		}
		return show(shadowOf(from).getNextStartedActivity());
	}

	/** Waits until the activity starts a screen, then builds and shows it. */
	protected static Activity waitForNext(Activity from) {
		waitFor(from.getLocalClassName() + " to start a screen", () -> startedScreen(from));
		return next(from);
	}

	/** Whether an app screen is next among those started; other apps' (permission requests) are passed over. */
	private static boolean startedScreen(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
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

	/** Runs the main looper until the condition holds; replies arrive on real threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.nanoTime() + 15_000_000_000L;
		while (true) {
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

	/** The texts a user sees on the screen, in layout order. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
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
			String text = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() == null ? "" : "(" + t.getHint() + ")";
			if (text.length() > 0) {
				sb.append('[').append(v.getClass().getSimpleName()).append("] ").append(text).append('\n');
			}
		}
	}
}
