/*
 * Drives the home screen of yards through the shared test base: each test seeds accounts and yards
 * in the cloud stub, signs in, and checks what the home screen built. Up to three yards appear as
 * swipe pages with a row of dots, while six appear as a numbered list with the pages and dots
 * hidden. Dialogs are read from Robolectric's latest alert dialog. The main looper is idled
 * wherever the screen finishes its work after a broadcast or a list layout. pageNames is shared
 * with GardenManageActivityTest.
 */
package com.brilanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanix.AppTest;
import com.brilanix.R;
import com.brilanix.widget.PageControlView;
import com.brilanix.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GardenActivityTest extends AppTest {

	@Test
	public void fewGardensShowAsPagesWithDots() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.addGarden(id, "Front Lawn", "garden1");
		cloud.link(cloud.addGarden(id, "Back Yard", "garden2"), "BX0001");
		cloud.addGarden(id, "Side Bed", "garden3");
		Activity home = signIn("ann@example.com", "secret1");
		// Only the second yard is linked, and the screen raises the Wi-Fi setup tip, which the
		// test waits for before reading any views.
		waitForToast(home.getString(R.string.setup_wifi_tip));

		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.ScrollLayoutGarden);
		assertEquals(View.VISIBLE, pages.getVisibility());
		// Page names come out upper-cased and in the order the yards were added.
		assertEquals("FRONT LAWN BACK YARD SIDE BED", pageNames(pages));
		// Page 0 shows the Wi-Fi panel because Front Lawn has no controller, while page 1, linked
		// to BX0001, hides it.
		assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.wifi_setting_dialog).getVisibility());
		assertEquals(View.GONE, pages.getChildAt(1).findViewById(R.id.wifi_setting_dialog).getVisibility());
		PageControlView dots = (PageControlView) home.findViewById(R.id.pageControl);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(3, dots.getChildCount());
		// Dot 0 is green although its yard is unlinked, and dot 1 is gray although its yard is
		// linked, so the dot colour marks the shown page, not link state.
		assertEquals(R.drawable.slid_gree_9, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.slid_gray_9, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, home.findViewById(R.id.gradenListInfo).getVisibility());

		// the first yard has no controller: entering it offers Wi-Fi setup or registering
		pages.getChildAt(0).findViewById(R.id.btn_OpenDevCtr).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CONNECT to WiFi", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("SKIP to Register", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.dismiss();

		home.findViewById(R.id.devctr_user_title).performClick();
		assertTrue(next(home) instanceof AccountManageActivity);
	}

	@Test
	public void sixGardensShowAsAList() {
		int id = cloud.addUser("bob@example.com", "secret2");
		for (int i = 1; i <= 6; i++) {
			// Icon types cycle: i % 4 + 1 gives garden2, garden3, garden4, garden1, garden2,
			// garden3 for yards 1 to 6.
			int g = cloud.addGarden(id, "Yard " + i, "garden" + (i % 4 + 1));
			// Yards 1 to 5 get controllers, and only yard 6 stays unlinked, which is the row
			// clicked below.
			if (i != 6) {
				cloud.link(g, "BX000" + i);
			}
		}
		Activity home = signIn("bob@example.com", "secret2");
		ListView list = (ListView) home.findViewById(R.id.gradenListInfo);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ScrollLayoutGarden).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pageControl).getVisibility());
		assertEquals(6, list.getCount());
		// List rows exist only after layout, so the main looper is idled before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(5);
		// Row numbers are one-based with a trailing dot, so position 5 reads "6.".
		assertEquals("6.", ((TextView) row.findViewById(R.id.garden_num)).getText().toString());
		assertEquals("YARD 6", ((TextView) row.findViewById(R.id.garden_name)).getText().toString());

		// Clicking the one unlinked yard in the list offers the same Wi-Fi choice as the page of
		// an unlinked yard.
		list.performItemClick(row, 5, 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CONNECT to WiFi", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void refreshKeepsThePagesAndDotsShown() {
		int id = cloud.addUser("ann@example.com", "secret1");
		cloud.link(cloud.addGarden(id, "Back Yard", "garden2"), "BX0001");
		cloud.addGarden(id, "Side Bed", "garden3");
		Activity home = signIn("ann@example.com", "secret1");
		// The refresh broadcast is handled on the main looper, and idling it lets the screen
		// rebuild before the checks. The checks show that a refresh neither switches to the list
		// nor hides the dots.
		home.sendBroadcast(new Intent("action.refreshGarden"));
		shadowOf(Looper.getMainLooper()).idle();
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.ScrollLayoutGarden);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals("BACK YARD SIDE BED", pageNames(pages));
		assertEquals(View.VISIBLE, home.findViewById(R.id.pageControl).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void listedGardenNamesKeepTheirSizeOnADenseScreen() {
		int id = cloud.addUser("bob@example.com", "secret2");
		for (int i = 1; i <= 6; i++) {
			cloud.addGarden(id, "Yard " + i, "garden1");
		}
		Activity home = signIn("bob@example.com", "secret2");
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = (TextView) ((ListView) home.findViewById(R.id.gradenListInfo)).getChildAt(0).findViewById(R.id.garden_name);
		// On xhdpi, getDimension returns pixels at that density, so equality within 0.01 shows the
		// name uses this dimension without further scaling.
		assertEquals(home.getResources().getDimension(R.dimen.tvname_byte_size_10), name.getTextSize(), 0.01);
	}

	/** The yard names on the swipe pages, in page order. */
	static String pageNames(ScrollLayout pages) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Names are joined with single spaces and no trailing space, e.g. three pages give
			// "FRONT LAWN BACK YARD SIDE BED".
			sb.append(i > 0 ? " " : "").append(((TextView) pages.getChildAt(i).findViewById(R.id.tvGardenName)).getText());
		}
		return sb.toString();
	}
}
