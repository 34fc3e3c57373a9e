package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The stand-in cloud's controller settings: configuration, region by zip code (countries.csv,
 * zipcodes.csv), watering restrictions and their conflicts with the saved schedules, the daily
 * report subscription and the rain delay (devices column raindelay_end, epoch ms, 0 = none).
 */
public class SettingsApi {

	/** The configuration values updatedevparam stores when they are sent non-empty. */
	static final String[] CONFIG = {"hassensor", "timezone", "mwspray", "mastertag", "weather_status",
			"is_second", "on_delay"};
	static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday"};

	static void register(final CloudStub s) {
		final Table devices = s.table("devices");
		final Table users = s.table("users");
		final Table modes = s.table("modes");
		final Table schedules = s.table("schedules");
		final List<String[]> countries = Data.rows("countries.csv");
		final List<String[]> zipcodes = Data.rows("zipcodes.csv");
		for (Row dev : devices.rows) {
			dev.put("raindelay_end", 0L);
		}

		s.on("updatedevparam", req -> {
			Row dev = devices.find("devcode", req.get("devcode"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			for (String key : CONFIG) {
				if (req.get(key).length() > 0) {
					dev.put(key, req.get(key));
				}
			}
			return ok();
		});

		s.on("getcountry", req -> {
			if (users.get(req.num("userid")) == null) {
				return err("3900", "No such user.");
			}
			List<Row> list = new ArrayList<Row>();
			for (String[] c : countries) {
				Row r = new Row();
				r.put("countryname", c[0]);
				r.put("timezone", c[1]);
				r.put("egzipcode", c[2]);
				list.add(r);
			}
			return ok(list);
		});

		s.on("getregionbyzip", req -> {
			String city = city(zipcodes, req.get("country"), req.get("zip"));
			return city == null ? err("4001", "No such zip code.") : ok(city);
		});

		s.on("updateregionbyzip", req -> {
			Row dev = devices.get(req.num("devid"));
			String city = city(zipcodes, req.get("country"), req.get("zip"));
			if (dev == null || city == null) {
				return err("4002", dev == null ? "No such controller." : "No such zip code.");
			}
			dev.put("zipcode", req.get("zip").trim());
			dev.put("location", req.get("country") + " " + city);
			return ok();
		});

		s.on("updatewaterday", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			dev.put("waterday", req.get("waterday"));
			dev.put("streetno", req.get("streetno"));
			dev.put("waterlong", String.valueOf(req.num("waterlong")));
			dev.put("prohibit_time", req.get("prohibit_time"));
			return ok();
		});

		// Schedules whose start times fall in the new restricted window [begintime, endtime), which
		// may run past midnight; equal times mean no window.
		s.on("checktime", req -> {
			if (devices.get(req.num("devid")) == null) {
				return err("3851", "No such controller.");
			}
			int begin = minutes(req.get("begintime"));
			int end = minutes(req.get("endtime"));
			StringBuilder msg = new StringBuilder();
			for (Row sc : schedules.where("devid", req.num("devid"))) {
				for (String time : sc.str("times").split(",")) {
					String start = time.split("-")[0].trim();
					int t = minutes(start);
					if (t >= 0 && begin != end && (begin < end ? t >= begin && t < end : t >= begin || t < end)) {
						line(msg, modes, sc).append(" starts at ").append(start);
					}
				}
			}
			return reply(msg);
		});

		// Weekday schedules (tag 0) that water on a day the new list leaves out.
		s.on("checkwaterdays", req -> {
			if (devices.get(req.num("devid")) == null) {
				return err("3851", "No such controller.");
			}
			List<String> allowed = Arrays.asList(req.get("water_days").split(","));
			StringBuilder msg = new StringBuilder();
			for (Row sc : schedules.where("devid", req.num("devid"))) {
				if (!sc.str("tag").equals("0")) {
					continue;
				}
				for (String day : sc.str("weeks").split(",")) {
					if (day.trim().matches("[0-6]") && !allowed.contains(day.trim())) {
						line(msg, modes, sc).append(" waters on ").append(DAYS[Integer.parseInt(day.trim())]);
					}
				}
			}
			return reply(msg);
		});

		s.on("getsubscribe", req -> {
			Row user = users.get(req.num("userid"));
			return user == null ? err("3900", "No such user.") : ok(user.num("subscribe"));
		});

		s.on("subscribe", req -> {
			Row user = users.get(req.num("userid"));
			if (user == null) {
				return err("3900", "No such user.");
			}
			user.put("subscribe", req.num("tag") == 1 ? 1 : 0);
			return ok();
		});

		s.on("getraindelay", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			long end = ((Number) dev.get("raindelay_end")).longValue();
			Row data = new Row();
			data.put("remaintime", String.valueOf(Math.max(0, end - System.currentTimeMillis()) / 1000));
			return ok(data);
		});

		s.on("updateraindelay", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			int minutes = req.num("interv");
			dev.put("raindelay_end", minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0L);
			return ok();
		});
	}

	/** The city of a zip code in a country, or null when the zip is unknown. */
	private static String city(List<String[]> zipcodes, String country, String zip) {
		for (String[] z : zipcodes) {
			if (z[0].equalsIgnoreCase(country.trim()) && z[1].equalsIgnoreCase(zip.trim())) {
				return z[2];
			}
		}
		return null;
	}

	/** "HH:MM" as minutes after midnight, or -1. */
	private static int minutes(String time) {
		String[] hm = time.trim().split(":");
		try {
			return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Starts a new line of the conflict message naming the schedule's zone and program. */
	private static StringBuilder line(StringBuilder msg, Table modes, Row schedule) {
		Row mode = modes.get(schedule.num("modeid"));
		return msg.append(msg.length() > 0 ? "\n" : "").append("Zone ").append(schedule.num("num"))
				.append(mode == null ? "" : " of " + mode.str("name"));
	}

	/** 200 in any case; a message when some schedules conflict. */
	private static Map<String, Object> reply(StringBuilder msg) {
		Map<String, Object> reply = ok();
		reply.put("msg", msg.toString());
		return reply;
	}
}
