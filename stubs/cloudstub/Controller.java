package cloudstub;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for one controller's valves, simulated plainly on the real clock: the zones a RainOnce
 * names run for their minutes one after another, up to mwspray zones at once, the rest waiting in
 * order; RainClose stops the zones it names. Each zone that finishes, or is stopped after it
 * started, leaves a waterlog row (devid, num, zonename, start in epoch ms, minutes it ran).
 */
public class Controller {

	/** One zone that RainOnce queued: how long it runs and when it started (-1 while waiting). */
	private static class Run {
		final int num;
		final long length;
		long start = -1;

		Run(int num, long length) {
			this.num = num;
			this.length = length;
		}

		long end() {
			return start + length;
		}
	}

	private final CloudStub s;
	private final Row dev;
	private final List<Run> runs = new ArrayList<Run>();

	Controller(CloudStub s, Row dev) {
		this.s = s;
		this.dev = dev;
	}

	/** Queues the zones that are not running or waiting already, each for the minutes. */
	void rainOnce(List<Integer> zones, double minutes) {
		long now = System.currentTimeMillis();
		advance(now);
		for (int num : zones) {
			if (find(num) == null) {
				runs.add(new Run(num, Math.round(minutes * 60000)));
			}
		}
		startWaiting(now);
	}

	/** Stops the zones, running or waiting; the waiting ones take the valves that are freed. */
	void rainClose(List<Integer> zones) {
		long now = System.currentTimeMillis();
		advance(now);
		for (Iterator<Run> it = runs.iterator(); it.hasNext();) {
			Run r = it.next();
			if (zones.contains(r.num)) {
				if (r.start >= 0) {
					log(r, now);
				}
				it.remove();
			}
		}
		startWaiting(now);
	}

	/** The running zones ("now") or the waiting ones ("inline"), as a comma list. */
	String zones(boolean running) {
		advance(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		for (Run r : runs) {
			if ((r.start >= 0) == running) {
				sb.append(sb.length() > 0 ? "," : "").append(r.num);
			}
		}
		return sb.toString();
	}

	/** "<running zones>-<their remaining minutes, ':'-separated>", e.g. "3-2.5"; "" when idle. */
	String zoneTime() {
		long now = System.currentTimeMillis();
		advance(now);
		StringBuilder zones = new StringBuilder();
		StringBuilder times = new StringBuilder();
		for (Run r : runs) {
			if (r.start >= 0) {
				zones.append(zones.length() > 0 ? "," : "").append(r.num);
				times.append(times.length() > 0 ? ":" : "").append(Math.round((r.end() - now) / 6000.0) / 10.0);
			}
		}
		return zones.length() == 0 ? "" : zones + "-" + times;
	}

	private Run find(int num) {
		for (Run r : runs) {
			if (r.num == num) {
				return r;
			}
		}
		return null;
	}

	/** Ends the zones whose time is up, in the order they end, each freed valve starting the next. */
	void advance(long now) {
		while (true) {
			Run first = null;
			for (Run r : runs) {
				if (r.start >= 0 && (first == null || r.end() < first.end())) {
					first = r;
				}
			}
			if (first == null || first.end() > now) {
				return;
			}
			log(first, first.end());
			runs.remove(first);
			startWaiting(first.end());
		}
	}

	private void startWaiting(long time) {
		int running = 0;
		for (Run r : runs) {
			if (r.start >= 0) {
				running++;
			}
		}
		for (Run r : runs) {
			if (r.start < 0 && running < Math.max(1, dev.num("mwspray"))) {
				r.start = time;
				running++;
			}
		}
	}

	private void log(Run r, long end) {
		String name = "";
		for (Row z : s.table("zones").where("devid", dev.id())) {
			if (z.num("num") == r.num) {
				name = z.str("zonename");
			}
		}
		s.table("waterlog").insert("devid", dev.id(), "num", r.num, "zonename", name, "start", r.start,
				"minutes", (end - r.start) / 60000.0);
	}
}
