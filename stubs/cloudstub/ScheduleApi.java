package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in cloud's watering schedules: one per controller, program and zone, each with its days
 * ("weeks": weekdays 0-6 with tag "0", days of the month 1-31 with tag "1"), up to four start times
 * ("HH:MM-minutes", comma-joined), plant, weather coefficient and switches. Also the programs'
 * names and copying a zone's schedule to other zones.
 */
public class ScheduleApi {

	static final String[] FIELDS = {"weeks", "times", "tag", "plantid", "xishu", "use_weather", "timelimit"};

	static void register(final CloudStub s) {
		final Table devices = s.table("devices");
		final Table modes = s.table("modes");
		final Table schedules = s.table("schedules");

		// the schedules of the active program, or of modeid, in zone order
		s.on("getschedule", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			int mode = req.get("modeid").length() > 0 ? req.num("modeid") : dev.num("mode");
			List<Row> list = new ArrayList<Row>();
			for (Row sch : schedules.where("devid", dev.id())) {
				if (sch.num("modeid") == mode) {
					Row r = sch.pick(FIELDS);
					r.put("id", sch.id());
					r.put("num", String.valueOf(sch.num("num")));
					r.put("zonename", zone(s, dev.id(), sch.num("num")).str("zonename"));
					r.put("icon", "");
					list.add(r);
				}
			}
			list.sort(Comparator.comparingInt(r -> r.num("num")));
			Map<String, Object> reply = ok(list);
			reply.put("mode", String.valueOf(mode));
			return reply;
		});

		// one zone's schedule in a program: a second save of the same zone replaces the first
		s.on("setschedule", req -> {
			Row dev = devices.get(req.num("devid"));
			Row mode = modes.get(req.num("modeid"));
			if (dev == null || mode == null || mode.num("devid") != dev.id()) {
				return err("3851", "No such controller or program.");
			}
			if (zone(s, dev.id(), req.num("zones")) == null) {
				return err("3852", "No such zone.");
			}
			Row sch = find(schedules, dev.id(), mode.id(), req.num("zones"), true);
			store(sch, req);
			return ok(sch.pick("id"));
		});

		s.on("updateschedule", req -> {
			Row sch = schedules.get(req.num("id"));
			if (sch == null) {
				return err("3853", "No such schedule.");
			}
			store(sch, req);
			return ok();
		});

		s.on("deleteschedule", req -> {
			Row sch = schedules.get(req.num("id"));
			if (sch == null) {
				return err("3853", "No such schedule.");
			}
			schedules.delete(sch);
			return ok();
		});

		s.on("updatemode", req -> {
			Row mode = modes.get(req.num("id"));
			if (mode == null || req.get("name").trim().isEmpty()) {
				return err("3854", "No such program or no name.");
			}
			mode.put("name", req.get("name").trim());
			return ok();
		});

		// the source zone's schedule in the active program, copied onto each target zone
		s.on("copyschedule", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("100003", "No such controller.");
			}
			Row from = find(schedules, dev.id(), dev.num("mode"), req.num("copyzone"), false);
			if (from == null) {
				return err("404002", "Zone " + req.get("copyzone") + " has no schedule.");
			}
			for (String z : req.get("zones").split(",")) {
				int num = Integer.parseInt(z.trim());
				if (num == from.num("num") || zone(s, dev.id(), num) == null) {
					continue;
				}
				Row to = find(schedules, dev.id(), from.num("modeid"), num, true);
				for (String k : FIELDS) {
					to.put(k, from.get(k));
				}
			}
			// the app toasts "200|<msg>"
			Map<String, Object> reply = ok();
			reply.put("msg", "Copied.");
			return reply;
		});
	}

	/** The schedule of a zone in a program; a new empty one when asked to make it. */
	private static Row find(Table schedules, int devid, int modeid, int num, boolean make) {
		for (Row r : schedules.where("devid", devid)) {
			if (r.num("modeid") == modeid && r.num("num") == num) {
				return r;
			}
		}
		return make ? schedules.insert("devid", devid, "modeid", modeid, "num", num) : null;
	}

	private static Row zone(CloudStub s, int devid, int num) {
		for (Row z : s.table("zones").where("devid", devid)) {
			if (z.num("num") == num) {
				return z;
			}
		}
		return null;
	}

	/** The values a save sends; "pid" and "weather" are stored under the names getschedule reads. */
	private static void store(Row sch, CloudStub.Req req) {
		sch.put("weeks", req.get("weeks"));
		sch.put("times", req.get("times"));
		sch.put("tag", req.get("tag"));
		sch.put("plantid", req.num("pid"));
		sch.put("xishu", req.get("xishu"));
		sch.put("use_weather", req.get("weather"));
		sch.put("timelimit", req.get("timelimit"));
	}
}
