package com.brilanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.config.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest extends AppTest {

	@Test
	public void launcherShowsTheSignInForm() {
		Activity screen = launch();
		assertTrue(screen instanceof SigninActivity);
		assertEquals("[EditText] (Email)\n[EditText] (Password)\n[Button] Sign In\n"
				+ "[Button] Forgot Password?\n[Button] Sign Up\n", screenText(screen));
	}

	@Test
	public void signInWithAnEmptyFieldAsksForBoth() {
		Activity screen = launch();
		((Button) screen.findViewById(R.id.btnSignin)).performClick();
		waitForToast(screen.getString(R.string.intput_addr_pw));
		assertTrue(cloud.log.isEmpty());
	}

	@Test
	public void signInOpensTheAccountsGardensAndKeepsTheCredentials() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(id, "Back Yard", "garden2");
		Activity gardens = signIn("ann@example.com", "secret1");
		assertTrue(gardens instanceof GardenActivity);
		assertTrue(screenText(gardens).contains("BACK YARD"));
		assertEquals("ann@example.com", DataHelper.ReadString("UserID"));
		assertEquals("secret1", DataHelper.ReadString("UserPWD"));
	}
}
