/*
 * Runs only the launcher test through JUnitCore from a main method, so the app's first screen can
 * be shown without a test runner. The AppTest setup starts the CloudStub, launcher() builds the
 * launch activity and prints its screen text, and the process exits with 0 on success, or with 1
 * after printing the failure traces.
 */
package com.brilanix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the stand-in cloud on this machine, then the launcher activity under
 * Robolectric, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "launcher"));
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launcher() {
		Activity screen = launch();
		System.out.println("The app shows its first screen, " + screen.getLocalClassName() + ":");
		System.out.print(screenText(screen));
	}
}
