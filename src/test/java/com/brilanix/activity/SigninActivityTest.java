/*
 * Covers the sign-in screen, whose ViewFlipper holds the sign-in, forgot-password and sign-up
 * pages, against the cloud stub's users table and request log. Tests type into the fields of one
 * page, press its button, and read the answer from a toast or from the latest alert dialog.
 * waitForDialog polls for that dialog because the stub answers off the main thread.
 * ShadowAlertDialog.reset is called before a second step so that its dialog is not mistaken for
 * the first one's. The last test drives the update check run at launch: version file, offer
 * dialog, download, and hand-off of the saved file to the installer.
 */
package com.brilanix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.config.DataHelper;

import cloudstub.CloudStub;
import cloudstub.Data;
import cloudstub.Md5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest extends AppTest {

	@Test
	public void launcherShowsTheSignInForm() {
		Activity screen = launch();
		assertTrue(screen instanceof SigninActivity);
		// The launcher opens on the sign-in page: two fields, shown by their hints in parentheses,
		// and three buttons.
		assertEquals("[EditText] (Email)\n[EditText] (Password)\n[Button] Sign In\n"
				+ "[Button] Forgot Password?\n[Button] Sign Up\n", screenText(screen));
	}

	@Test
	public void signInWithAnEmptyFieldAsksForBoth() {
		Activity screen = launch();
		screen.findViewById(R.id.btnSignin).performClick();
		waitForToast(screen.getString(R.string.intput_addr_pw));
		// The log is read under its own lock, as requests() does, because the stub appends to it
		// from its serving thread.
		synchronized (cloud.log) {
			assertFalse(cloud.log.toString().contains("login"));
		}
	}

	@Test
	public void signUpThenSignInOpensAnEmptyGardenList() {
		Activity screen = launch();
		// A successful sign-up flips back to page 0 with the new email already filled in and the
		// password left to type.
		assertEquals(screen.getString(R.string.signup_successed), signUp(screen, "new@example.com", "pw1", "pw1"));
		assertEquals("new@example.com", ((EditText) page(screen, 0).findViewById(R.id.etUserName)).getText().toString());
		assertTrue(page(screen, 0).isShown());

		((EditText) page(screen, 0).findViewById(R.id.etPassword)).setText("pw1");
		page(screen, 0).findViewById(R.id.btnSignin).performClick();
		Activity gardens = waitForNext(screen);
		assertTrue(gardens instanceof GardenActivity);
		// A new account has no yards, so the home screen has no pages.
		assertEquals(0, ((ViewGroup) gardens.findViewById(R.id.ScrollLayoutGarden)).getChildCount());
	}

	@Test
	public void signUpLeavesTheScreenFreeWhileTheCloudAnswers() {
		CountDownLatch reply = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		// The register handler blocks on the latch for up to five seconds, keeping the request
		// open while the test checks the screen.
		cloud.on("register", req -> {
			reply.await(5, TimeUnit.SECONDS);
			answered.set(true);
			return CloudStub.ok();
		});
		Activity screen = launch();
		screen.findViewById(R.id.btnSignup).performClick();
		fillSignUp(screen, "new@example.com", "pw1", "pw1");
		// Still false here because the request runs off the main thread; a call made during the
		// click would have waited on the latch and set answered first.
		assertFalse(answered.get());
		reply.countDown();
		assertEquals(screen.getString(R.string.signup_successed), waitForDialog());
	}

	@Test
	public void signUpRefusesATakenEmailAndUnequalPasswords() {
		cloud.addUser("ann@example.com", "secret1");
		Activity screen = launch();
		// The cloud refuses a taken email, and the refusal shows in a dialog.
		assertEquals(screen.getString(R.string.signup_email_exist), signUp(screen, "ann@example.com", "x", "x"));

		ShadowAlertDialog.reset();
		screen.findViewById(R.id.btnSignup).performClick();
		fillSignUp(screen, "bob@example.com", "one", "two");
		// Unequal passwords are caught on the device: a toast, no dialog and no new user, so the
		// table keeps only the one seeded row.
		waitForToast(screen.getString(R.string.pw_notmatch));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, cloud.table("users").rows.size());
	}

	@Test
	public void anEmailWithAPlusSignsUpSignsInAndResetsItsPassword() {
		Activity screen = launch();
		// The plus sign must survive sign-up, sign-in and password reset; each step would fail if
		// it were lost on the way to the stub.
		assertEquals(screen.getString(R.string.signup_successed), signUp(screen, "ann+yard@example.com", "pw1", "pw1"));
		assertTrue(signIn("ann+yard@example.com", "pw1") instanceof GardenActivity);

		ShadowAlertDialog.reset();
		screen.findViewById(R.id.btnForgotPW).performClick();
		((EditText) page(screen, 1).findViewById(R.id.etUserName)).setText("ann+yard@example.com");
		page(screen, 1).findViewById(R.id.btnResetPassword).performClick();
		assertEquals(screen.getString(R.string.resetpw_successed), waitForDialog());
	}

	@Test
	public void signInOpensTheAccountsGardensAndKeepsOnlyTheEmail() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(id, "Back Yard", "garden2");
		cloud.addGarden(id, "Front Yard", "garden1");
		Activity gardens = signIn("ann@example.com", "secret1");
		assertTrue(gardens instanceof GardenActivity);
		assertEquals(2, ((ViewGroup) gardens.findViewById(R.id.ScrollLayoutGarden)).getChildCount());
		assertTrue(screenText(gardens).contains("BACK YARD"));
		// The email is kept for the next launch but the password is stored empty, so a relaunch
		// fills only the email field.
		assertEquals("ann@example.com", DataHelper.ReadString("UserID"));
		assertEquals("", DataHelper.ReadString("UserPWD"));

		Activity again = launch();
		assertEquals("ann@example.com", ((TextView) again.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("", ((TextView) again.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void signInTellsAWrongPasswordFromAnUnknownEmail() {
		cloud.addUser("ann@example.com", "secret1");
		// A wrong password and an unknown email get different messages.
		assertSignInRefused("ann@example.com", "wrong", R.string.pw_wrong);
		assertSignInRefused("nobody@example.com", "secret1", R.string.mail_notexist);
	}

	private void assertSignInRefused(String email, String password, int message) {
		Activity screen = launch();
		((EditText) screen.findViewById(R.id.etUserName)).setText(email);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		screen.findViewById(R.id.btnSignin).performClick();
		waitForToast(screen.getString(message));
		// A refusal shows the load_fail view, and the next screen found is still a sign-in screen.
		assertTrue(screen.findViewById(R.id.load_fail).isShown());
		assertTrue(next(screen) instanceof SigninActivity);
	}

	@Test
	public void forgotPasswordResetsItOrSaysTheEmailIsUnknown() {
		cloud.addUser("ann@example.com", "secret1");
		Activity screen = launch();
		((EditText) screen.findViewById(R.id.etUserName)).setText("ann@example.com");
		screen.findViewById(R.id.btnForgotPW).performClick();
		// Opening the reset page carries over the email already typed on the sign-in page.
		assertEquals("ann@example.com", ((EditText) page(screen, 1).findViewById(R.id.etUserName)).getText().toString());
		PrintStream console = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		// The stub prints the new password to standard output. The capture stream autoflushes, so
		// the text is complete when read.
		System.setOut(new PrintStream(mail, true));
		try {
			page(screen, 1).findViewById(R.id.btnResetPassword).performClick();
			assertEquals(screen.getString(R.string.resetpw_successed), waitForDialog());
		} finally {
			// Restored in finally so that a failed wait does not leave later output captured.
			System.setOut(console);
		}
		assertTrue(page(screen, 0).isShown());
		// The stored hash no longer matches the old password.
		assertFalse(cloud.table("users").find("email", "ann@example.com").str("passwd").equals(Md5.hex("secret1")));
		// Takes the token after "new password for <email>: ", matching across lines thanks to
		// (?s), and signs in with it.
		String password = mail.toString().replaceAll("(?s).*new password for ann@example.com: (\\S+).*", "$1");
		assertTrue(signIn("ann@example.com", password) instanceof GardenActivity);

		ShadowAlertDialog.reset();
		screen.findViewById(R.id.btnForgotPW).performClick();
		((EditText) page(screen, 1).findViewById(R.id.etUserName)).setText("nobody@example.com");
		page(screen, 1).findViewById(R.id.btnResetPassword).performClick();
		// An unknown email gets the resetpw_email_exist message.
		assertEquals(screen.getString(R.string.resetpw_email_exist), waitForDialog());
	}

	@Test
	public void backTwiceExitsClosingEveryScreen() {
		cloud.addUser("ann@example.com", "secret1");
		Activity gardens = signIn("ann@example.com", "secret1");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed, shows the exit toast and keeps the screen open; a
		// second press finishes it.
		assertTrue(gardens.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		waitForToast(gardens.getString(R.string.app_exit));
		assertFalse(gardens.isFinishing());

		gardens.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(gardens.isFinishing());
		Activity signin = launch();
		signin.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The sign-in screen needs the same double press.
		signin.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(signin.isFinishing());
	}

	@Test
	public void updateCheckOffersANewerVersionAndDownloadsItForTheInstaller() throws Exception {
		launch();
		// Launching reads the version file once. With the seeded version no offer appears, and the
		// short sleep and idle give an offer time to show if one were coming.
		waitFor("the version file to be read", () -> requests("app_en_version.xml") == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Raising the stored version to 2 makes the next launch offer an update.
		cloud.table("appupdate").rows.get(0).put("version", 2);
		launch();
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining downloads nothing, as the single apk request counted at the end proves.
		press(AlertDialog.BUTTON_NEGATIVE);

		ShadowAlertDialog.reset();
		Activity screen = launch();
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		press(AlertDialog.BUTTON_POSITIVE);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		waitFor("the installer", () -> shadowOf(screen).peekNextStartedActivity() != null);
		// The file lands under external storage, and its URI is the data of the installer intent.
		File apk = new File(Environment.getExternalStorageDirectory(), "boiler/brilanix.apk");
		assertEquals(Uri.fromFile(apk), shadowOf(screen).getNextStartedActivity().getData());
		assertArrayEquals(Data.bytes("update/brilanix.apk"), Files.readAllBytes(apk.toPath()));
		// The progress dialog ends at 100.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertEquals(1, requests("brilanix.apk"));
	}

	private int requests(String name) {
		synchronized (cloud.log) {
			// Counts log entries exactly equal to the name, under the log's lock.
			return (int) cloud.log.stream().filter(name::equals).count();
		}
	}

	/** Fills in and sends the sign-up page; returns what the dialog says. */
	private static String signUp(Activity screen, String email, String password, String confirm) {
		screen.findViewById(R.id.btnSignup).performClick();
		fillSignUp(screen, email, password, confirm);
		return waitForDialog();
	}

	private static void fillSignUp(Activity screen, String email, String password, String confirm) {
		View page = page(screen, 2);
		// Fails fast if the sign-up button did not flip to page 2.
		assertTrue(page.isShown());
		((EditText) page.findViewById(R.id.etUserName)).setText(email);
		((EditText) page.findViewById(R.id.etPassword)).setText(password);
		((EditText) page.findViewById(R.id.etConfirmPassword)).setText(confirm);
		page.findViewById(R.id.btnSignup).performClick();
	}

	/** The sign-in screen's pages: 0 sign in, 1 forgot password, 2 sign up. */
	private static View page(Activity screen, int index) {
		return ((ViewFlipper) screen.findViewById(R.id.vfSignin)).getChildAt(index);
	}

	private static String waitForDialog() {
		// The stub answers off the main thread, so the dialog is polled for before its message
		// text is returned.
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
