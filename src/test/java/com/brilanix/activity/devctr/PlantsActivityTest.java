/*
 * Robolectric tests of the plant list that the hub's plant button opens for controller BX0001.
 * Each test reaches the list through openPlants and then checks its rows, icons, toasts and the
 * cloud's plantmarks table. tap and marks work as a pair: tap clicks an icon in the first row and
 * waits for the success toast, and marks then reads back the tags the user holds for plant 1.
 * Because of that order, every assertion sees the state after the cloud's reply. row lays the list
 * out at 480 by 800 before reading children, since an unlaid list has no child views.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cloudstub.CloudStub;

import com.brilanix.HubTest;
import com.brilanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlantsActivityTest extends HubTest {

	@Test
	public void plantsShowWithPicturesAndTheirMarksToggle() throws Exception {
		ListView list = openPlants();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Rose 12 lovers $3.50", texts(row(list, 0)));
		assertEquals("Tomato 7 lovers Needs", texts(row(list, 2)));
		ImageView picture = (ImageView) row(list, 0).findViewById(R.id.iv_imagePlant);
		// The picture counts as loaded once its drawable comes from any resource other than
		// funknown, which the row shows until then.
		waitFor("the plant's picture", () -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.funknown);

		tap(list, R.id.iv_favorite, R.drawable.love1);
		assertEquals("[0]", marks());
		// A second tap on the heart clears the favourite, so the buy tap starts from no marks and
		// marks() then shows only tag 1.
		tap(list, R.id.iv_favorite, R.drawable.love0);
		assertEquals("[]", marks());
		tap(list, R.id.iv_buy, R.drawable.buy1);
		assertEquals("[1]", marks());
	}

	@Test
	public void aMarkStaysWithItsPlantWhenTheListScrolls() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Ten more plants give the list rows below the first screen, so moving the selection
			// down makes it scroll.
			cloud.table("plants").insert("name", "Fern " + i, "price", 1.0, "fcount", 1);
		}
		ListView list = openPlants();
		tap(list, R.id.iv_favorite, R.drawable.love1);
		// moved down the list a row at a time, as its arrow keys do: no other plant shows the mark
		for (int top = 1; top < list.getCount(); top++) {
			list.setSelection(top);
			// The main looper is idled so the selection's scroll and layout run before the
			// children are read.
			shadowOf(Looper.getMainLooper()).idle();
			// Child 0 is the marked Rose only while the first visible position is 0, so it is
			// skipped then; once the list has scrolled past it, every child is checked.
			for (int i = list.getFirstVisiblePosition() > 0 ? 0 : 1; i < list.getChildCount(); i++) {
				Drawable heart = ((ImageView) list.getChildAt(i).findViewById(R.id.iv_favorite)).getDrawable();
				// A row whose heart has no drawable counts as unmarked; the row's texts serve as
				// the failure message.
				assertTrue(texts(list.getChildAt(i)), heart == null || shadowOf(heart).getCreatedFromResId() != R.drawable.love1);
			}
		}
	}

	@Test
	public void aSecondTapWithinASecondAsksToWaitAndSendsNothing() throws Exception {
		ListView list = openPlants();
		View heart = row(list, 0).findViewById(R.id.iv_favorite);
		guardedTap(heart::performClick);
		// This second click is made at once, without guardedTap, so it lands right after the
		// first.
		heart.performClick();
		waitForToast(list.getContext().getString(R.string.comm_commandtoomany));
		waitForToast(list.getContext().getString(R.string.comm_updateinfosuccessed));
		assertEquals("[0]", marks());
		// One usedorfav request in the log shows that the refused second tap sent nothing.
		assertEquals(1, cloud.log.stream().filter(l -> l.contains("usedorfav")).count());
	}

	@Test
	public void leavingWhileThePlantsLoadClosesTheWait() throws Exception {
		Activity hub = openHub("BX0001");
		// the list's reply waits until the screen is left
		CountDownLatch left = new CountDownLatch(1);
		// The handler blocks for up to five seconds on the latch, so the wait dialog is still up
		// when the plants screen is closed.
		cloud.on("getexpertiselist", req -> {
			left.await(5, TimeUnit.SECONDS);
			return CloudStub.ok(Arrays.asList());
		});
		guardedTap(() -> hub.findViewById(R.id.btnPlant).performClick());
		Activity plants = next(hub);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		close(plants);
		// The reply is released only after the screen is gone, so the dialog must already be
		// closed by then.
		left.countDown();
		assertFalse(wait.isShowing());
	}

	private ListView openPlants() throws Exception {
		Activity hub = openHub("BX0001");
		guardedTap(() -> hub.findViewById(R.id.btnPlant).performClick());
		Activity plants = next(hub);
		ListView list = (ListView) plants.findViewById(R.id.listView1);
		// The adapter is set only once the plants arrive, so a null adapter means they are still
		// loading.
		waitFor("the plants", () -> list.getAdapter() != null);
		return list;
	}

	/** The list's row as laid out on the screen. */
	private static View row(ListView list, int position) {
		// Measuring and laying out at a fixed 480 by 800 creates the child views that getChildAt
		// reads; the same call gives the same rows after a redraw.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	/** Taps the first row's icon a while after the last tap; waits for the reply, and checks the icon it shows. */
	private static void tap(ListView list, int icon, int shows) throws Exception {
		// Clearing earlier toasts keeps a previous tap's success toast from ending this wait at
		// once.
		ShadowToast.reset();
		guardedTap(() -> row(list, 0).findViewById(icon).performClick());
		waitForToast(list.getContext().getString(R.string.comm_updateinfosuccessed));
		// The row is fetched again after the reply, because the list may have rebuilt its views
		// since the click.
		ImageView view = (ImageView) row(list, 0).findViewById(icon);
		assertEquals(shows, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	/** The marks (0 favourite, 1 used) the stand-in holds for the user's Rose (plant 1). */
	private String marks() {
		StringBuilder sb = new StringBuilder("[");
		// The table is read under the same cloud lock the tests take when they change cloud
		// tables.
		synchronized (cloud) {
			cloud.table("plantmarks").rows.forEach(m -> {
				if (m.num("userid") == userId && m.num("pid") == 1) {
					// A comma goes before every tag but the first, since only "[" is in the
					// builder before that; tags 0 then 1 give "[0,1]".
					sb.append(sb.length() > 1 ? "," : "").append(m.num("tag"));
				}
			});
		}
		return sb.append("]").toString();
	}

	private static String texts(View row) {
		// Title, details and price are joined with single spaces, for example "Rose 12 lovers
		// $3.50".
		return ((TextView) row.findViewById(R.id.tv_textTitle)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_textDetails)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_price)).getText();
	}
}
