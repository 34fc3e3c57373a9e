/*
 * Walks the "my yards" management screens: from the home screen through the account menu into the
 * yard list, then to the add screen, a yard's link screen and its edit screen. Each action is
 * checked against the cloud stub, through its request log and its gardens table, and against the
 * lists and pages rebuilt afterwards. The yard list has one more row than there are yards, with
 * the yards at position 1 onward, and every position used here assumes this. The helpers click
 * rows, read row texts and images, and confirm deletions through the alert dialog.
 */
package com.brilanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.widget.PageControlView;
import com.brilanix.widget.ScrollLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class GardenManageActivityTest extends AppTest {

	@Test
	public void addAYardFromMyYards() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(id, "Front Lawn", "garden1");
		cloud.addGarden(id, "Back Yard", "garden2");
		Activity yards = myYards(signIn("ann@example.com", "secret1"));
		yards.findViewById(R.id.btn_AddGarden).performClick();
		Activity add = next(yards);
		assertTrue(add instanceof GardenManageAddActivity);

		// Tapping save with no name shows the name prompt and never calls the cloud, which the
		// missing "addgarden" log entry proves.
		add.findViewById(R.id.btn_Sure_Pic).performClick();
		waitForToast(add.getString(R.string.input_yard_name));
		assertFalse(cloud.log.toString().contains("addgarden"));

		((EditText) add.findViewById(R.id.etGardenName)).setText("Herb Bed");
		((Gallery) add.findViewById(R.id.grvSelect_Garden_Picture)).setSelection(2);
		// Gallery positions are zero-based, so selection 2 stores icon type garden3.
		add.findViewById(R.id.btn_Sure_Pic).performClick();
		waitForToast(add.getString(R.string.add_garden_successed));
		// The new yard gets the next id, 3, and belongs to user 1, the only account.
		assertEquals("{id=3, userid=1, name=Herb Bed, icontype=garden3}", cloud.table("gardens").get(3).toString());

		// After a successful add the flow returns to the home screen, whose pages and dots now
		// include the new yard.
		Activity home = waitForNext(add);
		assertTrue(home instanceof GardenActivity);
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.ScrollLayoutGarden);
		assertEquals("FRONT LAWN BACK YARD HERB BED", GardenActivityTest.pageNames(pages));
		assertEquals(3, ((PageControlView) home.findViewById(R.id.pageControl)).getChildCount());
	}

	@Test
	public void myYardsShowsEachYardsLinkAndOpensItsLinkScreen() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(id, "Front Lawn", "garden1");
		int back = cloud.addGarden(id, "Back Yard", "garden4");
		cloud.link(back, "BX0002");
		Activity yards = myYards(signIn("ann@example.com", "secret1"));
		ListView list = (ListView) yards.findViewById(R.id.lv_GardenList);
		// Two yards give three rows, since the yards start at position 1.
		assertEquals(3, list.getCount());
		assertEquals("Front Lawn", rowText(list, 1, R.id.tvGardenName));
		assertEquals("Back Yard", rowText(list, 2, R.id.tvGardenName));
		// The status dot follows linking: gray for the unlinked Front Lawn, green for Back Yard
		// with BX0002.
		assertEquals(R.drawable.slid_gray_9, rowImage(list, 1, R.id.tvGardenStatus));
		assertEquals(R.drawable.slid_gree_9, rowImage(list, 2, R.id.tvGardenStatus));
		// The link image follows the icon type rather than linking: garden1 shows devicon01 and
		// garden4 shows devicon31, as the rename test confirms with an unlinked yard.
		assertEquals(R.drawable.devicon01, rowImage(list, 1, R.id.ivDeviceLink));
		assertEquals(R.drawable.devicon31, rowImage(list, 2, R.id.ivDeviceLink));

		clickRow(yards, list, 2);
		Intent link = shadowOf(yards).getNextStartedActivity();
		assertEquals(DeviceLinkActivity.class.getName(), link.getComponent().getClassName());
		// The yard id travels as a string extra, not an int.
		assertEquals(String.valueOf(back), link.getStringExtra("gardenid"));
		assertEquals("Back Yard", link.getStringExtra("gardenName"));
	}

	@Test
	public void renameAYardFromItsLinkScreen() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(id, "Front Lawn", "garden1");
		int back = cloud.addGarden(id, "Back Yard", "garden2");
		Activity yards = myYards(signIn("ann@example.com", "secret1"));
		clickRow(yards, (ListView) yards.findViewById(R.id.lv_GardenList), 2);
		Activity link = next(yards);
		link.findViewById(R.id.btn_Device_Separate_edit_name).performClick();
		Activity edit = next(link);
		assertTrue(edit instanceof GardenManageEditActivity);
		EditText name = (EditText) edit.findViewById(R.id.etGardenName);
		Gallery icons = (Gallery) edit.findViewById(R.id.grvSelect_Garden_Picture);
		assertEquals("Back Yard", name.getText().toString());
		// The edit screen preselects the stored icon, and garden2 sits at gallery position 1.
		assertEquals(1, icons.getSelectedItemPosition());

		// An empty name is refused with the prompt toast and sends no "updategarden" request.
		name.setText("");
		edit.findViewById(R.id.btn_Sure_Pic).performClick();
		waitForToast(edit.getString(R.string.input_yard_name));
		assertFalse(cloud.log.toString().contains("updategarden"));

		name.setText("Veg Patch");
		icons.setSelection(3);
		edit.findViewById(R.id.btn_Sure_Pic).performClick();
		waitForToast(edit.getString(R.string.update_suc));
		assertEquals("Veg Patch", cloud.table("gardens").get(back).str("name"));
		// Selection 3 stores garden4.
		assertEquals("garden4", cloud.table("gardens").get(back).str("icontype"));
		// Saving returns to a rebuilt yard list.
		Activity yards2 = next(edit);
		ListView list = (ListView) yards2.findViewById(R.id.lv_GardenList);
		assertEquals("Front Lawn", rowText(list, 1, R.id.tvGardenName));
		assertEquals("Veg Patch", rowText(list, 2, R.id.tvGardenName));
		// devicon31 appears here, on a yard with no controller, because of the new garden4 icon.
		assertEquals(R.drawable.devicon31, rowImage(list, 2, R.id.ivDeviceLink));
	}

	@Test
	public void aYardsNameKeepsItsAmpersandWhenRenamedOrAdded() {
		int id = cloud.addUser("ann@example.com", "secret1");
		int back = cloud.addGarden(id, "Back Yard", "garden2");
		Activity yards = myYards(signIn("ann@example.com", "secret1"));
		clickRow(yards, (ListView) yards.findViewById(R.id.lv_GardenList), 1);
		Activity link = next(yards);
		link.findViewById(R.id.btn_Device_Separate_edit_name).performClick();
		Activity edit = next(link);
		((EditText) edit.findViewById(R.id.etGardenName)).setText("Roses & Herbs");
		edit.findViewById(R.id.btn_Sure_Pic).performClick();
		waitForToast(edit.getString(R.string.update_suc));
		// The name is stored with its ampersand intact, neither cut at it nor escaped.
		assertEquals("Roses & Herbs", cloud.table("gardens").get(back).str("name"));

		Activity yards2 = next(edit);
		yards2.findViewById(R.id.btn_AddGarden).performClick();
		Activity add = next(yards2);
		((EditText) add.findViewById(R.id.etGardenName)).setText("Beds & Borders");
		add.findViewById(R.id.btn_Sure_Pic).performClick();
		waitForToast(add.getString(R.string.add_garden_successed));
		// back + 1 is the added yard's id, which relies on the stub handing out consecutive ids.
		assertEquals("Beds & Borders", cloud.table("gardens").get(back + 1).str("name"));
	}

	@Test
	public void deleteAYardButNotOneWithItsControllerLinked() {
		int id = cloud.addUser("ann@example.com", "secret1");
		int front = cloud.addGarden(id, "Front Lawn", "garden1");
		int back = cloud.addGarden(id, "Back Yard", "garden2");
		cloud.link(back, "BX0001");
		cloud.addGarden(id, "Side Bed", "garden3");
		Activity home = signIn("ann@example.com", "secret1");
		Activity yards = myYards(home);

		deleteRow(yards, 1);
		waitForToast(yards.getString(R.string.delete_garden_successed));
		// An unlinked yard is removed from the gardens table outright.
		assertEquals(null, cloud.table("gardens").get(front));
		// The deletion starts a fresh yard list screen, which next() returns.
		yards = next(yards);
		ListView list = (ListView) yards.findViewById(R.id.lv_GardenList);
		// The three rows are now the two remaining yards plus the row before them.
		assertEquals(3, list.getCount());
		assertEquals("Back Yard", rowText(list, 1, R.id.tvGardenName));

		// Row 1 is now Back Yard, which has a controller.
		deleteRow(yards, 1);
		waitForToast(yards.getString(R.string.delete_deviceingarden_successed));
		// The linked yard survives the delete request with its own toast and stays in the list.
		assertEquals("Back Yard", cloud.table("gardens").get(back).str("name"));
		list = (ListView) next(yards).findViewById(R.id.lv_GardenList);
		assertEquals(3, list.getCount());
		assertEquals("Back Yard", rowText(list, 1, R.id.tvGardenName));

		// back on the home screen, the pages follow
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		// After the home screen is paused and resumed, its pages show the two remaining yards and
		// its dots drop to two.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.ScrollLayoutGarden);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals("BACK YARD SIDE BED", GardenActivityTest.pageNames(pages));
		PageControlView dots = (PageControlView) home.findViewById(R.id.pageControl);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(2, dots.getChildCount());
	}

	/** Taps the delete icon of a list row and confirms the removal. */
	private static void deleteRow(Activity yards, int position) {
		rowView((ListView) yards.findViewById(R.id.lv_GardenList), position).findViewById(R.id.ivGardenAccDel)
				.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message first makes a different dialog fail here rather than get confirmed.
		assertEquals(yards.getString(R.string.remove_yard), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
	}

	/** The resource an image of a list row shows. */
	private static int rowImage(ListView list, int position, int id) {
		// Reads the drawable's source resource id through its Robolectric shadow, so rows are
		// compared by resource, not by bitmap.
		return shadowOf(((ImageView) rowView(list, position).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the account menu from the home screen, then its "my yards" row. */
	private static Activity myYards(Activity home) {
		// The title tap opens the account screen, and row 1 of its list opens the yard list.
		home.findViewById(R.id.devctr_user_title).performClick();
		Activity account = next(home);
		clickRow(account, (ListView) account.findViewById(R.id.list_User), 1);
		Activity yards = next(account);
		assertTrue(yards instanceof GardenManageActivity);
		return yards;
	}

	/** Taps a list row that opens a screen (the app guards these rows against fast double taps). */
	private static void clickRow(Activity screen, ListView list, int position) {
		guardedTap(() -> list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position)));
		// Peeking leaves the started intent in place, so next() or getNextStartedActivity can
		// still consume it. The message names the row whose tap was lost.
		assertNotNull("row " + position + " opened no screen", shadowOf(screen).peekNextStartedActivity());
	}
}
