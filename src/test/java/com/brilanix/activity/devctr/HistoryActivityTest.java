/*
 * Tests the watering history screen opened from a hub's dial, over watering log rows that water()
 * inserts into the cloud stub for the test device. openCharts waits for the chart layout to show
 * before any assertion. The charts are read as the texts they draw, and the last-watered list
 * through its adapter's row views. Times are built in DEVICE_ZONE, the same zone used for today,
 * so day and month labels line up with the seeded runs. Two tests hold back or fail the month
 * query to check where it runs and how failure is shown.
 */
package com.brilanix.activity.devctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cloudstub.CloudStub;

import com.brilanix.HubTest;
import com.brilanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends HubTest {

	/**
	 * Label formats as the charts draw them: month-day for a bar, month alone for the line.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MM");

	/**
	 * Today in the device's zone, so the labels still match the seeded days near midnight.
	 */
	private final LocalDate today = LocalDate.now(DEVICE_ZONE);

	@Test
	public void historyChartsTheWateringByDayAndMonth() throws Exception {
		Activity hub = openHub("BX0001");
		water(1, "Front Lawn", today.atTime(6, 0), 10);
		water(2, "Roses", today.minusDays(1).atTime(18, 30), 5.5);
		water(1, "Front Lawn", today.minusDays(1).atTime(6, 0), 4);
		water(1, "Front Lawn", today.minusMonths(2).atTime(6, 0), 20);
		// Dial 4 yields the intent for the history screen.
		Intent intent = touchDial(hub, 4);
		assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
		Activity history = openCharts(intent);

		// daily bars: the last month's days, each day's minutes
		List<String> bars = drawnTexts(chart(history, R.id.layout2), 800, 400);
		// Yesterday's bar sums both zones: 5.5 + 4 = 9.5 minutes. The texts are those drawn at 800
		// by 400.
		assertTrue(bars.toString(), bars.containsAll(Arrays.asList(
				today.minusDays(1).format(DAY), today.format(DAY), "9.5")));
		// monthly line, labelled by month
		List<String> months = drawnTexts(chart(history, R.id.graph2), 800, 400);
		// The run two months ago and today's runs give labels for both months.
		assertTrue(months.toString(), months.containsAll(Arrays.asList(
				today.minusMonths(2).format(MONTH), today.format(MONTH))));
	}

	@Test
	public void lastWateredListsEachZonesLatestRun() throws Exception {
		Activity hub = openHub("BX0001");
		water(1, "Front Lawn", today.minusDays(1).atTime(6, 0), 4);
		// Front Lawn's earlier run, 4 minutes yesterday, is superseded by today's 10.
		water(1, "Front Lawn", today.atTime(6, 0), 10);
		water(2, "Roses", today.minusDays(1).atTime(18, 30), 5.5);
		Activity history = openCharts(touchDial(hub, 4));
		history.findViewById(R.id.histroy_list).performClick();
		Activity last = next(history);
		ListView list = (ListView) last.findViewById(R.id.history_listview);
		waitFor("the list", () -> list.getAdapter() != null);

		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		// Row 0 is the header, and each later row is one zone's latest run.
		assertEquals("Zone Date Time Min.(s) S.W.%", row(rows, 0, list));
		// Dates print as yyyy-mm-dd and times as hh:mm. The last column is field 5 of that day's
		// forecast with a percent sign.
		assertEquals(" Front Lawn  " + today + "  06:00  10  " + forecast(0)[5] + "%", row(rows, 1, list));
		assertEquals(" Roses  " + today.minusDays(1) + "  18:30  5.5  " + forecast(-1)[5] + "%", row(rows, 2, list));
	}

	@Test
	public void withNoWateringTheChartsAreEmptyAndLastWateredSaysSo() throws Exception {
		Activity history = openCharts(touchDial(openHub("BX0001"), 4));
		// With no runs the load failure view stays hidden, and only the list reports the empty
		// case.
		assertEquals(View.GONE, history.findViewById(R.id.load_history).getVisibility());
		history.findViewById(R.id.histroy_list).performClick();
		Activity last = next(history);
		waitForToast("No Last Watered.");
		// No adapter is set when there are no runs.
		assertNull(((ListView) last.findViewById(R.id.history_listview)).getAdapter());
	}

	@Test
	public void theMonthsLoadAwayFromTheScreensThread() throws Exception {
		Activity hub = openHub("BX0001");
		// the month's reply waits until the screen's thread is free to let it go
		CountDownLatch free = new CountDownLatch(1);
		AtomicBoolean timedOut = new AtomicBoolean();
		cloud.on("getwaterlogmonth", req -> {
			// timedOut records whether the latch ran out, which happens only if show() held the
			// test thread, the screen's thread, on this request.
			timedOut.set(!free.await(5, TimeUnit.SECONDS));
			return CloudStub.ok(Arrays.asList());
		});
		Activity history = show(touchDial(hub, 4));
		waitFor("the month's request", () -> cloud.log.toString().contains("getwaterlogmonth"));
		// Released only after the request is seen, while the test thread is free.
		free.countDown();
		waitFor("the charts", () -> history.findViewById(R.id.layout_water).getVisibility() == View.VISIBLE);
		assertFalse("the screen's thread waited for the month's reply", timedOut.get());
	}

	@Test
	public void aFailedMonthsQuerySaysTheHistoryDidNotLoad() throws Exception {
		Activity hub = openHub("BX0001");
		// The month query fails with an error reply.
		cloud.on("getwaterlogmonth", req -> CloudStub.err("500", "Internal error"));
		Activity history = show(touchDial(hub, 4));
		waitFor("the failure", () -> history.findViewById(R.id.load_history).getVisibility() == View.VISIBLE);
		// On failure the load_history view shows and the charts stay hidden.
		assertEquals(View.GONE, history.findViewById(R.id.layout_water).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void lastWateredTextKeepsItsSizeOnADenseScreen() throws Exception {
		Activity hub = openHub("BX0001");
		water(1, "Front Lawn", today.atTime(6, 0), 10);
		Activity history = openCharts(touchDial(hub, 4));
		history.findViewById(R.id.histroy_list).performClick();
		Activity last = next(history);
		ListView list = (ListView) last.findViewById(R.id.history_listview);
		waitFor("the list", () -> list.getAdapter() != null);
		// the header's 14sp and a row's 12sp, in pixels
		assertEquals(last.getResources().getDimension(R.dimen.tvname_byte_size_20), cell(list, 0).getTextSize(), 0.01);
		// Position 0 is the header row, and position 1 is a data row.
		assertEquals(last.getResources().getDimension(R.dimen.tvname_byte_size_30), cell(list, 1).getTextSize(), 0.01);
	}

	/** The first cell of the row. */
	private static TextView cell(ListView list, int position) {
		// getView with a null convertView builds a fresh row, so the size is read without any list
		// layout.
		return (TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
	}

	/** A run of the zone as the controller logs it. */
	private void water(int zone, String name, LocalDateTime start, double minutes) {
		synchronized (cloud) {
			// Synchronized on the stub because it serves requests from another thread. start is
			// stored as epoch milliseconds of the local time in DEVICE_ZONE.
			cloud.table("waterlog").insert("devid", device.id(), "num", zone, "zonename", name,
					"start", start.atZone(DEVICE_ZONE).toInstant().toEpochMilli(), "minutes", minutes);
		}
	}

	private static Activity openCharts(Intent intent) {
		Activity history = show(intent);
		waitFor("the charts", () -> history.findViewById(R.id.layout_water).getVisibility() == View.VISIBLE);
		return history;
	}

	private static View chart(Activity history, int id) {
		// Each chart is the first child of its container.
		return ((ViewGroup) history.findViewById(id)).getChildAt(0);
	}

	/** The row's five columns, as shown. */
	private static String row(ListAdapter rows, int position, ListView list) {
		ViewGroup row = (ViewGroup) rows.getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Cells are joined with single spaces, and their own padding spaces remain, which
			// gives the doubled spaces in the expected rows.
			sb.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
		}
		return sb.toString();
	}
}
