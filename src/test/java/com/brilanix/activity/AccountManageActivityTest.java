/*
 * Drives the account menu as a signed-in user would. Each test signs in an owner, or an account
 * the owner authorized, against the CloudStub, taps menu rows by list position, and checks both
 * the screens and the cloud's tables or request log. Taps on rows and on buttons that the app
 * guards against double taps go through guardedTap. settle() waits for the screens' AsyncTasks, so
 * their results are on screen before the checks.
 */
package com.brilanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.activity.devctr.MasterUserListActivity;
import com.brilanix.comm.BrilanixApp;

import cloudstub.CloudStub;
import cloudstub.Md5;
import cloudstub.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The account menu that GardenActivity's user button opens, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest extends AppTest {

	/**
	 * Positions of the menu rows in the list, counted from 0; tapRow scrolls to a row before
	 * tapping it.
	 */
	private static final int ROW_PROFILE = 0, ROW_SUB_PASSWORD = 2, ROW_AUTH_ACCOUNTS = 3, ROW_SWITCH = 4,
			ROW_PASSWORD = 5, ROW_MESSAGES = 6, ROW_FEEDBACK = 7, ROW_QUICK_START = 8, ROW_LEGAL = 9,
			ROW_LOGOUT = 11;

	private int ann;

	@Before
	public void addOwner() {
		// Every test starts with this owner account and one garden, so signing in opens the
		// gardens screen.
		ann = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(ann, "Front Lawn", "garden2");
	}

	@Test
	public void profileIsSavedAndShownAgain() {
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		tapRow(menuList(menu), ROW_PROFILE);
		((EditText) menu.findViewById(R.id.etNickname)).setText("Ann");
		((EditText) menu.findViewById(R.id.etAddr)).setText("12 Oak St");
		guardedTap(() -> tap(menu.findViewById(R.id.btn_OK)));
		waitForToast(menu.getString(R.string.update_info_successed));
		assertEquals("12 Oak St", cloud.table("users").get(ann).str("addr"));
		assertEquals("Ann", cloud.table("users").get(ann).str("nickname"));

		// Reopening the profile row must show the saved values.
		tapRow(menuList(menu), ROW_PROFILE);
		assertEquals("Ann", text(menu, R.id.etNickname));
		assertEquals("12 Oak St", text(menu, R.id.etAddr));
	}

	@Test
	public void profileAndTicketKeepAnAmpersand() {
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		tapRow(menuList(menu), ROW_PROFILE);
		((EditText) menu.findViewById(R.id.etTitle)).setText("Mr & Mrs");
		((EditText) menu.findViewById(R.id.etAddr)).setText("Oak & 5th");
		guardedTap(() -> tap(menu.findViewById(R.id.btn_OK)));
		waitForToast(menu.getString(R.string.update_info_successed));
		// Both values reach the cloud with their ampersands intact, although the request log shows
		// parameters joined by &.
		assertEquals("Oak & 5th", cloud.table("users").get(ann).str("addr"));
		assertEquals("Mr & Mrs", cloud.table("users").get(ann).str("title"));

		Activity chat = openFeedback(menu);
		tap(chat.findViewById(R.id.btn_new_ticket));
		Activity form = next(chat);
		((EditText) form.findViewById(R.id.content)).setText("Leak");
		guardedTap(() -> tap(form.findViewById(R.id.Send_Ticket)));
		waitForToast(form.getString(R.string.new_qustion_successfully));
		// The ticket's call field carries the title from the profile.
		assertEquals("Mr & Mrs", cloud.table("feedback").rows.get(0).str("call"));
	}

	@Test
	public void ownerChangesThePasswordAndSignsInWithTheNewOne() {
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		changePassword(menu, ROW_PASSWORD, "secret1", "newpass1", "newpass1");
		waitForToast(menu.getString(R.string.updatepw_successed));
		// Signing in again with the new password must reach the gardens screen.
		assertTrue(signIn("ann@example.com", "newpass1") instanceof GardenActivity);
	}

	@Test
	public void subAccountChangesItsPasswordAndSignsInWithTheNewOne() {
		int bob = cloud.addUser("bob@example.com", "secret2");
		attach("bob@example.com", "1");
		Activity menu = openMenu(signIn("bob@example.com", "secret2"));
		changePassword(menu, ROW_SUB_PASSWORD, "secret2", "newpass2", "newpass2");
		// For a sub-account, the same form carries the sub-account title.
		assertEquals("Change Sub-account Password", text(menu, R.id.tv_changepassword));
		waitForToast(menu.getString(R.string.updatepw_successed));
		// The change goes through the sub-account request, carrying the sub-account's own user id.
		assertTrue(cloud.log.toString().contains("updateauthpassword?&userid=" + bob + "&"));
		assertTrue(signIn("bob@example.com", "newpass2") instanceof GardenActivity);
	}

	@Test
	public void passwordFormRefusesAMismatchAndAWrongOldPassword() {
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		changePassword(menu, ROW_PASSWORD, "secret1", "newpass1", "newpass2");
		waitForToast(menu.getString(R.string.newnotequalconfirm));
		// A mismatch is caught before any request is sent.
		assertFalse(cloud.log.toString().contains("updatepwd"));

		((EditText) menu.findViewById(R.id.etOldPassword)).setText("wrong1");
		((EditText) menu.findViewById(R.id.etConfirmPassword)).setText("newpass1");
		guardedTap(() -> tap(menu.findViewById(R.id.btn_OK)));
		waitForToast(menu.getString(R.string.updatepw_oldpw_error));
		// A wrong old password leaves the stored hash unchanged and the typed text in the field.
		assertEquals(Md5.hex("secret1"), cloud.table("users").get(ann).str("passwd"));
		assertEquals("wrong1", text(menu, R.id.etOldPassword));
	}

	@Test
	public void ownerAuthorizesAnAccountTogglesItsRightsAndRemovesIt() {
		cloud.addUser("bob@example.com", "secret2");
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		Activity add = openAuthAccountAdd(menu);
		((EditText) add.findViewById(R.id.etSubAccEmail)).setText("bob@example.com");
		tap(add.findViewById(R.id.auth_status));
		tap(add.findViewById(R.id.btn_Sure_Pic));
		waitForToast(add.getString(R.string.add_subacc_successed));
		Table.Row stored = cloud.table("attach").find("email", "bob@example.com");
		// With the rights switch tapped once on the form, the account is stored with auth "0".
		assertEquals("0", stored.str("auth"));

		Activity accounts = waitForNext(add);
		// Row 1 holds the added account; rowView scrolls to it.
		View row = rowView((ListView) accounts.findViewById(R.id.lv_subList), 1);
		assertEquals("bob@example.com", ((TextView) row.findViewById(R.id.tvSubEmail)).getText().toString());
		ImageButton rights = (ImageButton) row.findViewById(R.id.tvAuthStatus);
		// The rights icon shows the no-rights drawable, and switches to the rights drawable once
		// the change is confirmed.
		assertEquals(R.drawable.btn_unsub, shadowOf(rights.getDrawable()).getCreatedFromResId());

		tap(rights);
		// The question shows only after the rights check, so the test waits for it rather than
		// idling once.
		waitFor("the rights question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(" Authorized for Setting Controller,Scheduling,Manual Watering ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		waitForToast(accounts.getString(R.string.comm_commandsentsuccessed));
		assertEquals("1", stored.str("auth"));
		assertEquals(R.drawable.btn_sub, shadowOf(rights.getDrawable()).getCreatedFromResId());

		tap(row.findViewById(R.id.ivSubAccDel));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(accounts.getString(R.string.remove_sub),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		waitForToast(accounts.getString(R.string.delete_subacc_successed));
		// Removing the account empties the attach table and sends the user back to the account
		// menu.
		assertTrue(cloud.table("attach").rows.isEmpty());
		assertTrue(waitForNext(accounts) instanceof AccountManageActivity);
		// Lets the screens' remaining background tasks finish before the test ends and the cloud
		// stops.
		settle();
	}

	@Test
	public void aRightsCheckFindingNoAccountAndAChangeWithTheCloudGoneCloseTheirWait() {
		cloud.addUser("bob@example.com", "secret2");
		cloud.addUser("cy@example.com", "secret3");
		attach("bob@example.com", "0");
		attach("cy@example.com", "0");
		ListView list = (ListView) openAuthAccounts(openMenu(signIn("ann@example.com", "secret1")))
				.findViewById(R.id.lv_subList);
		// cy's rights were withdrawn meanwhile: the cloud's answer no longer lists cy
		cloud.table("attach").delete(cloud.table("attach").find("email", "cy@example.com"));
		// Row 2 is the account whose attach row was just deleted; its wait must close even though
		// the answer doesn't list it.
		Dialog wait = tapRights(list, 2);
		waitFor("the wait to close", () -> !wait.isShowing());

		// Row 1 then takes the change path with the cloud stopped.
		tapRights(list, 1);
		changeRightsWithTheCloudGone();
	}

	@Test
	public void aRightsChangeOrCheckWithTheCloudGoneClosesItsWaitAndSaysSo() {
		cloud.addUser("bob@example.com", "secret2");
		attach("bob@example.com", "1");
		ListView list = (ListView) openAuthAccounts(openMenu(signIn("ann@example.com", "secret1")))
				.findViewById(R.id.lv_subList);
		tapRights(list, 1);
		changeRightsWithTheCloudGone();

		// waitForToast reads only the latest toast, so clearing the toasts keeps the earlier
		// failure's toast from satisfying the next wait.
		ShadowToast.reset();
		// The cloud is still stopped, so this time the rights check itself fails.
		Dialog wait = tapRights(list, 1);
		waitForToast(list.getContext().getString(R.string.comm_tryagainlater));
		assertFalse(wait.isShowing());
	}

	@Test
	public void aLongOwnerListShowsOnlyItsTitleAsATitle() {
		cloud.addUser("bob@example.com", "secret2");
		for (int i = 1; i <= 12; i++) {
			// Twelve owners have each authorized the same account.
			cloud.table("attach").insert("master", cloud.addUser("owner" + i + "@example.com", "secret1"),
					"email", "bob@example.com", "auth", "1");
		}
		Activity menu = openMenu(signIn("bob@example.com", "secret2"));
		tapRow(menuList(menu), ROW_SWITCH);
		Activity masters = next(menu);
		settle();
		ListView list = (ListView) masters.findViewById(R.id.master_user_list);
		rowView(list, list.getCount() - 1);
		// Position 0 is the list's title. The check starts at child 0 only when the title has
		// scrolled off, so every visible owner name must be black.
		for (int i = list.getFirstVisiblePosition() > 0 ? 0 : 1; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.master_user_name);
			assertEquals(name.getText().toString(), masters.getResources().getColor(R.color.black), name.getCurrentTextColor());
		}
	}

	@Test
	public void authorizingAnAccountNeedsAnEmail() {
		Activity add = openAuthAccountAdd(openMenu(signIn("ann@example.com", "secret1")));
		tap(add.findViewById(R.id.btn_Sure_Pic));
		waitForToast(add.getString(R.string.input_subacc_email));
		assertFalse(cloud.log.toString().contains("addattachuser"));
	}

	@Test
	public void subAccountSwitchesToTheOwnersGardensAndLosesTheOwnerRows() {
		int bob = cloud.addUser("bob@example.com", "secret2");
		cloud.addGarden(bob, "Side Bed", "garden1");
		attach("bob@example.com", "1");
		Activity menu = openMenu(signIn("bob@example.com", "secret2"));
		assertTrue(screenText(menu).contains("My Yards"));

		tapRow(menuList(menu), ROW_SWITCH);
		Activity masters = next(menu);
		assertTrue(masters instanceof MasterUserListActivity);
		settle();
		ListView list = (ListView) masters.findViewById(R.id.master_user_list);
		// Position 0 holds the title, so the only owner is at row 1.
		assertEquals("ann@example.com", ((TextView) rowView(list, 1).findViewById(R.id.master_user_name))
				.getText().toString());
		tapRow(list, 1);
		assertEquals(masters.getString(R.string.master_user),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		waitForToast(masters.getString(R.string.getMaster_successed));

		Activity gardens = waitForNext(masters);
		// After the switch, the gardens screen lists the owner's gardens in capitals and no longer
		// the sub-account's own.
		assertTrue(screenText(gardens).contains("FRONT LAWN"));
		assertFalse(screenText(gardens).contains("SIDE BED"));
		// The new menu offers the owner switch but none of the owner-only rows.
		String rows = screenText(openMenu(gardens));
		assertTrue(rows.contains(menu.getString(R.string.change_master_user)));
		assertFalse(rows.contains("My Yards"));
		assertFalse(rows.contains("Authorized Accounts"));
		assertFalse(rows.contains("Change Password"));
	}

	@Test
	public void unreadMessageShowsTheRedPointUntilItIsTapped() {
		Table messages = cloud.table("messages");
		// read_time "0" shows as Unread, and a set time shows as Read.
		Table.Row alert = messages.insert("userid", ann, "content", "Zone 2 valve fault", "read_time", "0",
				"add_time", "2024-05-01 06:10");
		messages.insert("userid", ann, "content", "Controller back online", "read_time", "1714550000",
				"add_time", "2024-05-01 08:00");
		Activity gardens = signIn("ann@example.com", "secret1");
		Activity menu = openMenu(gardens);
		assertEquals(View.VISIBLE, redPoint(menu));

		tapRow(menuList(menu), ROW_MESSAGES);
		Activity list = next(menu);
		settle();
		assertTrue(screenText(list).contains("Zone 2 valve fault\n[TextView] 2024-05-01 06:10\n[TextView] Unread"));
		assertTrue(screenText(list).contains("Controller back online\n[TextView] 2024-05-01 08:00\n[TextView] Read"));
		tapRow((ListView) list.findViewById(R.id.message_list), 0);
		// Tapping the unread message marks it read in the cloud, and the list reloads to show it
		// as read.
		waitFor("the list to follow", () -> !screenText(list).contains("Unread"));
		assertFalse(alert.str("read_time").equals("0"));

		// A newly opened menu checks the messages again, so the red point is gone.
		assertEquals(View.GONE, redPoint(openMenu(gardens)));
	}

	@Test
	public void tappedMessageReloadsOffTheScreensThreadAndOutlivesAFailedReload() {
		cloud.table("messages").insert("userid", ann, "content", "Zone 2 valve fault", "read_time", "0",
				"add_time", "2024-05-01 06:10");
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		tapRow(menuList(menu), ROW_MESSAGES);
		Activity list = next(menu);
		settle();
		CountDownLatch reply = new CountDownLatch(1);
		AtomicBoolean asked = new AtomicBoolean(), answered = new AtomicBoolean();
		// The reload's handler blocks for up to five seconds; if the reload ran on the tapping
		// thread, tapRow would return only after the handler finished, with answered already true.
		cloud.on("msglist", req -> {
			asked.set(true);
			reply.await(5, TimeUnit.SECONDS);
			answered.set(true);
			// The reload then fails with a server error, and the list must keep the message it
			// already shows.
			return CloudStub.err("500", "server error");
		});
		tapRow((ListView) list.findViewById(R.id.message_list), 0);
		waitFor("the reload", asked::get);
		assertFalse(answered.get());
		reply.countDown();
		settle();
		assertTrue(screenText(list).contains("Zone 2 valve fault"));
	}

	@Test
	public void noMessagesSaysNoAlert() {
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		tapRow(menuList(menu), ROW_MESSAGES);
		next(menu);
		// With no messages, the list screen shows a toast instead of rows.
		waitForToast("No Alert");
	}

	@Test
	public void newTicketKeepsItsWholeTextAndFields() {
		Table.Row user = cloud.table("users").get(ann);
		user.put("phone", "5551234");
		user.put("title", "Ms");
		Activity chat = openFeedback(openMenu(signIn("ann@example.com", "secret1")));
		tap(chat.findViewById(R.id.btn_new_ticket));
		Activity form = next(chat);
		((EditText) form.findViewById(R.id.content)).setText("Zone 3 does not start");
		((Spinner) form.findViewById(R.id.spinner_priority)).setSelection(2);
		((Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
		guardedTap(() -> tap(form.findViewById(R.id.Send_Ticket)));
		waitForToast(form.getString(R.string.new_qustion_successfully));

		Table.Row ticket = cloud.table("feedback").rows.get(0);
		assertEquals("Zone 3 does not start", ticket.str("title"));
		// Spinner positions map to stored values: priority position 2 is stored as level "High",
		// and type position 1 as type "2".
		assertEquals("High", ticket.str("level"));
		assertEquals("2", ticket.str("type"));
		// Phone and call come from the user's profile, not from the form.
		assertEquals("5551234", ticket.str("phone"));
		assertEquals("Ms", ticket.str("call"));
		// The form then starts a screen that lists the new ticket.
		assertTrue(screenText(waitForNext(form)).contains("Zone 3 does not start"));
	}

	@Test
	public void ticketShowsItsRepliesTakesOneAndIsDeletedFromItsRow() {
		Table.Row ticket = cloud.table("feedback").insert("userid", ann, "title", "Leak at valve 2", "phone", "",
				"call", "", "level", "Normal", "type", "2");
		// A reply with tag "0" is shown under Administrator; with read "0" it lights the feedback
		// screen's red point.
		cloud.table("fbreplies").insert("fbid", ticket.id(), "tag", "0", "uid", "0", "answer", "We are checking",
				"addtime", "1714575900", "read", "0");
		Activity chat = openFeedback(openMenu(signIn("ann@example.com", "secret1")));
		assertTrue(chat.findViewById(R.id.ivRedPoint).isShown());

		ListView tickets = (ListView) chat.findViewById(R.id.listView);
		tapRow(tickets, 0);
		Activity comments = next(chat);
		assertEquals("Leak at valve 2", text(comments, R.id.tvquestion));
		assertTrue(screenText(comments).contains("[TextView] Administrator:\n[TextView] We are checking\n"));
		((EditText) comments.findViewById(R.id.etaddquestion)).setText("It stops after a minute");
		guardedTap(() -> tap(comments.findViewById(R.id.btnReply)));
		waitForToast(comments.getString(R.string.add_qustion_successfully));
		// The user's own reply is stored with tag "1".
		Table.Row reply = cloud.table("fbreplies").find("tag", "1");
		assertEquals("It stops after a minute", reply.str("answer"));
		// addtime is in epoch seconds; the screen shows it as a month name, day and year in the
		// system's time zone.
		ZonedDateTime at = Instant.ofEpochSecond(Long.parseLong(reply.str("addtime"))).atZone(ZoneId.systemDefault());
		String shown = screenText(comments);
		assertTrue(shown, shown.matches("(?s).*\\[TextView\\] Your:\n\\[TextView\\] It stops after a minute\n"
				+ "\\[TextView\\] [A-Z][a-z]+\\.? " + at.getDayOfMonth() + ", " + at.getYear() + "\n.*"));
		// The input is cleared after a successful reply.
		assertEquals("", text(comments, R.id.etaddquestion));

		// The delete button on a ticket row is guarded against double taps.
		guardedTap(() -> tap(rowView(tickets, 0).findViewById(R.id.ibtnDelete)));
		waitForToast("This feedback item removed.");
		assertTrue(cloud.table("feedback").rows.isEmpty());
		assertFalse(screenText(chat).contains("Leak at valve 2"));
	}

	@Test
	public void feedbackFormsAskForTheirText() {
		cloud.table("feedback").insert("userid", ann, "title", "Leak at valve 2", "phone", "", "call", "",
				"level", "Normal", "type", "2");
		Activity chat = openFeedback(openMenu(signIn("ann@example.com", "secret1")));
		tap(chat.findViewById(R.id.btn_new_ticket));
		Activity form = next(chat);
		// An empty form is refused with a toast, and no request is sent.
		guardedTap(() -> tap(form.findViewById(R.id.Send_Ticket)));
		waitForToast(form.getString(R.string.new_qustion_input));

		tapRow((ListView) chat.findViewById(R.id.listView), 0);
		Activity comments = next(chat);
		guardedTap(() -> tap(comments.findViewById(R.id.btnReply)));
		waitForToast(comments.getString(R.string.input_qustion_again));
		assertFalse(cloud.log.toString().contains("applyfeedback"));
		assertFalse(cloud.log.toString().contains("addtofb"));
	}

	@Test
	public void legalAndQuickStartShowTheirContentAndLogOutReturnsToSignIn() {
		Activity menu = openMenu(signIn("ann@example.com", "secret1"));
		tapRow(menuList(menu), ROW_LEGAL);
		Activity legal = next(menu);
		assertTrue(legal instanceof LegalActivity);
		assertTrue(screenText(legal).contains("Terms of Use"));

		tapRow(menuList(menu), ROW_QUICK_START);
		Activity quickStart = next(menu);
		VideoView video = (VideoView) quickStart.findViewById(R.id.vv_quickstart);
		assertTrue(video.isShown());
		assertTrue(shadowOf(video).getVideoURIString().startsWith("http://www.youtube.com/"));

		tapRow(menuList(menu), ROW_LOGOUT);
		// The menu's last rows are Legal, the setup_new_wifi row and the logout row.
		assertTrue(screenText(menu).endsWith("[TextView] Legal\n[TextView] " + menu.getString(R.string.setup_new_wifi)
				+ "\n[TextView] " + menu.getString(R.string.logout) + "\n"));
		Intent intent = shadowOf(menu).peekNextStartedActivity();
		// Sign-in is started with FLAG_ACTIVITY_CLEAR_TASK, so the screens under it are dropped
		// and the menu finishes.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		Activity signin = next(menu);
		assertTrue(signin instanceof SigninActivity);
		assertTrue(menu.isFinishing());
		assertNull(BrilanixApp.getCurrUser());
		// Logging out clears the current user but keeps the email in the sign-in form.
		assertEquals("ann@example.com", text(signin, R.id.etUserName));
	}

	/** Lets the owner (ann) authorize the email, as adding it on the authorized accounts screen does. */
	private void attach(String email, String auth) {
		// auth is "1" with rights and "0" without, as the rights icons in the authorization test
		// show.
		cloud.table("attach").insert("master", ann, "email", email, "auth", auth);
	}

	/** Opens the account menu with the gardens screen's user button; waits for its message check. */
	private static Activity openMenu(Activity gardens) {
		tap(gardens.findViewById(R.id.devctr_user_title));
		Activity menu = next(gardens);
		settle();
		return menu;
	}

	private static Activity openAuthAccounts(Activity menu) {
		tapRow(menuList(menu), ROW_AUTH_ACCOUNTS);
		return next(menu);
	}

	private static Activity openAuthAccountAdd(Activity menu) {
		Activity accounts = openAuthAccounts(menu);
		tap(accounts.findViewById(R.id.btn_AddSub));
		return next(accounts);
	}

	/** Taps the row's rights icon; returns the wait it shows while the app reads the account's rights. */
	private static Dialog tapRights(ListView list, int row) {
		tap(rowView(list, row).findViewById(R.id.tvAuthStatus));
		// The latest dialog is the wait shown right after the tap.
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the rights question, and answers Yes once the cloud is gone: the wait closes and the app says so. */
	private void changeRightsWithTheCloudGone() {
		waitFor("the rights question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The cloud stops between the question and the answer, so the change request itself fails.
		cloud.stop();
		press(AlertDialog.BUTTON_POSITIVE);
		// The latest dialog after pressing Yes is the wait for the change.
		Dialog wait = ShadowDialog.getLatestDialog();
		waitForToast(wait.getContext().getString(R.string.comm_tryagainlater));
		assertFalse(wait.isShowing());
	}

	private static Activity openFeedback(Activity menu) {
		tapRow(menuList(menu), ROW_FEEDBACK);
		return next(menu);
	}

	private static void changePassword(Activity menu, int row, String old, String pw, String confirm) {
		tapRow(menuList(menu), row);
		((EditText) menu.findViewById(R.id.etOldPassword)).setText(old);
		((EditText) menu.findViewById(R.id.etNewPassword)).setText(pw);
		((EditText) menu.findViewById(R.id.etConfirmPassword)).setText(confirm);
		guardedTap(() -> tap(menu.findViewById(R.id.btn_OK)));
	}

	private static ListView menuList(Activity menu) {
		return (ListView) menu.findViewById(R.id.list_User);
	}

	/** The visibility of the menu's messages red point. */
	private static int redPoint(Activity menu) {
		// Scrolling to the messages row first makes sure its red point view exists.
		return rowView(menuList(menu), ROW_MESSAGES).findViewById(R.id.list_item_red_point_message)
				.getVisibility();
	}

	/** Waits until the screens' background tasks are done and their results delivered. */
	private static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Compares the tasks the AsyncTask pool has finished with all it has taken, then idles the
		// looper so results posted to it are delivered.
		waitFor("background tasks", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a shown view. */
	private static void tap(View v) {
		// Idling first applies any pending layout or visibility change before the shown check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("tapped view is shown", v.isShown());
		v.performClick();
	}

	/** Scrolls to the row and taps it; the menu's and the tickets' rows are guarded against double taps. */
	private static void tapRow(ListView list, int position) {
		View row = rowView(list, position);
		// The idle after the click runs whatever the click posted to the main looper.
		guardedTap(() -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
