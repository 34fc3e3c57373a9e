package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in cloud's weather-based watering, fine-tune, water logs and plant library. Each
 * controller's forecast comes from weather.csv (one row per weekday) in the controller's time zone;
 * a fine-tune replaces one day's watering percentage. The water logs are the waterlog rows the
 * simulated controller writes (devid, num, zonename, start in epoch ms, minutes). The plants come
 * from plants.csv, their pictures from plants/ID.png, and each user's favourite (tag 0) and used
 * (tag 1) marks are kept in plantmarks.
 */
public class WeatherApi {

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");
	private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

	static void register(final CloudStub s) {
		final Table devices = s.table("devices");
		final Table finetunes = s.table("finetunes");
		final Table waterlog = s.table("waterlog");
		final Table plants = s.table("plants");
		final Table marks = s.table("plantmarks");
		// weekday (1 Monday .. 7 Sunday) -> description, humidity, low and high °F, watering %,
		// rain probability, rainfall mm, sunrise, sunset
		final Map<Integer, String[]> weather = new TreeMap<Integer, String[]>();
		for (String[] w : Data.rows("weather.csv")) {
			weather.put(Integer.parseInt(w[0]), w);
		}
		for (String[] p : Data.rows("plants.csv")) {
			plants.insert("name", p[0], "price", Double.parseDouble(p[1]), "fcount", Integer.parseInt(p[2]));
		}

		s.on("getweatherbydevid", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3900", "No such controller.");
			}
			ZonedDateTime now = ZonedDateTime.now(zone(dev));
			LocalDate today = now.toLocalDate();
			Row data = new Row();
			data.put("region", dev.str("location"));
			data.put("hour", now.format(HOUR));
			data.put("temp_tag", dev.str("location").startsWith("USA") ? "1" : "0");
			data.put("updatetime", now.withMinute(0).format(HOUR));
			// the last rain of the past week, today included
			data.put("rainfallamount", "0");
			data.put("rainfalltime", String.valueOf(today.getDayOfWeek().getValue()));
			for (int back = 0; back < 7; back++) {
				String[] w = weather.get(today.minusDays(back).getDayOfWeek().getValue());
				if (Double.parseDouble(w[7]) > 0) {
					data.put("rainfallamount", w[7]);
					data.put("rainfalltime", w[0]);
					break;
				}
			}
			// item i is day 4 - i, so the last item is today
			List<Row> days = new ArrayList<Row>();
			for (int day = 4; day >= 0; day--) {
				LocalDate date = today.plusDays(day);
				String[] w = weather.get(date.getDayOfWeek().getValue());
				Row tuned = fineTune(finetunes, dev, date);
				Row r = new Row();
				r.put("descript", w[1]);
				r.put("humidity", w[2]);
				r.put("day", String.valueOf(day));
				r.put("finetune", tuned == null ? Integer.parseInt(w[5]) : tuned.num("finetune"));
				r.put("tag", tuned == null ? 0 : 1);
				r.put("min_temp", w[3]);
				r.put("max_temp", w[4]);
				r.put("sunrise", w[8]);
				r.put("sunset", w[9]);
				r.put("rain_probability", w[6]);
				days.add(r);
			}
			data.put("weather", days);
			return ok(data);
		});

		s.on("updatefinetune", req -> {
			Row dev = devices.get(req.num("devid"));
			int day = req.num("day");
			if (dev == null || day < 0 || day > 4 || req.num("finetune") < 0) {
				return err("3901", "No such controller or day.");
			}
			LocalDate date = LocalDate.now(zone(dev)).plusDays(day);
			Row tuned = fineTune(finetunes, dev, date);
			if (tuned == null) {
				tuned = finetunes.insert("devid", dev.id(), "date", date.format(DAY));
			}
			tuned.put("finetune", req.num("finetune"));
			return ok();
		});

		s.on("getwaterlogday", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3902", "No such controller.");
			}
			s.controller(dev).advance(System.currentTimeMillis());
			LocalDate first = LocalDate.now(zone(dev)).minusDays(30);
			Map<String, Double> totals = new TreeMap<String, Double>();
			for (Row log : waterlog.where("devid", dev.id())) {
				ZonedDateTime start = start(log, dev);
				if (!start.toLocalDate().isBefore(first)) {
					totals.merge(start.format(DAY), minutes(log), Double::sum);
				}
			}
			return ok(list(totals, "day"));
		});

		s.on("getwaterlogmonth", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3903", "No such controller.");
			}
			s.controller(dev).advance(System.currentTimeMillis());
			LocalDate first = LocalDate.now(zone(dev)).withDayOfMonth(1).minusMonths(11);
			Map<String, Double> totals = new TreeMap<String, Double>();
			for (Row log : waterlog.where("devid", dev.id())) {
				ZonedDateTime start = start(log, dev);
				if (!start.toLocalDate().isBefore(first)) {
					totals.merge(start.format(MONTH), minutes(log), Double::sum);
				}
			}
			return ok(list(totals, "month"));
		});

		s.on("lastspary", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3904", "No such controller.");
			}
			s.controller(dev).advance(System.currentTimeMillis());
			// the latest run of each zone, by zone number
			Map<Integer, Row> latest = new TreeMap<Integer, Row>();
			for (Row log : waterlog.where("devid", dev.id())) {
				Row last = latest.get(log.num("num"));
				if (last == null || start(log, dev).isAfter(start(last, dev))) {
					latest.put(log.num("num"), log);
				}
			}
			List<Row> list = new ArrayList<Row>();
			for (Row log : latest.values()) {
				ZonedDateTime start = start(log, dev);
				Row tuned = fineTune(finetunes, dev, start.toLocalDate());
				Row r = new Row();
				r.put("zonename", log.str("zonename"));
				r.put("time", start.format(HOUR));
				r.put("date", start.format(DAY));
				r.put("sumtime", number(minutes(log)));
				r.put("finetune", (tuned == null ? weather.get(start.getDayOfWeek().getValue())[5]
						: tuned.str("finetune")) + "%");
				list.add(r);
			}
			return ok(list);
		});

		s.on("getexpertiselist", req -> {
			if (s.table("users").get(req.num("userid")) == null) {
				return err("3905", "No such user.");
			}
			String host = System.getProperty("brilanix.host", "localhost:8480");
			List<Row> list = new ArrayList<Row>();
			for (Row p : plants.rows) {
				Row r = new Row();
				r.put("id", p.id());
				r.put("icon", host + "/api/rest/client/plantimg?id=" + p.id());
				r.put("name", p.str("name"));
				r.put("ftag", mark(marks, req.num("userid"), p.id(), 0) == null ? 0 : 1);
				r.put("utag", mark(marks, req.num("userid"), p.id(), 1) == null ? 0 : 1);
				r.put("fcount", p.num("fcount") + favourites(marks, p.id()));
				r.put("price", p.get("price"));
				list.add(r);
			}
			final String orderBy = req.get("orderby");
			if (orderBy.length() > 0) {
				Comparator<Row> order = Comparator.comparingDouble(r -> Double.parseDouble(r.str(orderBy)));
				Collections.sort(list, "ASC".equalsIgnoreCase(req.get("sort")) ? order : order.reversed());
			}
			int limit = req.num("limit");
			return ok(limit > 0 && limit < list.size() ? list.subList(0, limit) : list);
		});

		s.on("plantimg", req -> {
			InputStream in = WeatherApi.class.getResourceAsStream("plants/" + req.num("id") + ".png");
			if (in == null) {
				return err("3906", "No such picture.");
			}
			try (InputStream png = in) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				png.transferTo(out);
				return out.toByteArray();
			}
		});

		s.on("addusedorfav", req -> {
			int user = req.num("userid");
			int tag = req.num("tag");
			if (s.table("users").get(user) == null || plants.get(req.num("pid")) == null
					|| !req.get("tag").matches("[01]")) {
				return err("3907", "No such user, plant or mark.");
			}
			if (mark(marks, user, req.num("pid"), tag) == null) {
				marks.insert("userid", user, "pid", req.num("pid"), "tag", tag);
			}
			return ok();
		});

		s.on("deleteusedorfav", req -> {
			Row mark = mark(marks, req.num("userid"), req.num("pid"), req.num("tag"));
			if (mark == null) {
				return err("3908", "The plant is not marked.");
			}
			marks.delete(mark);
			return ok();
		});
	}

	/** The controller's time zone ("" or an unknown name gives the machine's). */
	private static ZoneId zone(Row dev) {
		try {
			return ZoneId.of(dev.str("timezone"));
		} catch (Exception e) {
			return ZoneId.systemDefault();
		}
	}

	private static ZonedDateTime start(Row log, Row dev) {
		return Instant.ofEpochMilli(Long.parseLong(log.str("start"))).atZone(zone(dev));
	}

	private static double minutes(Row log) {
		return Double.parseDouble(log.str("minutes"));
	}

	/** 10.0 as "10", 2.5 as "2.5". */
	private static String number(double v) {
		double r = Math.round(v * 10) / 10.0;
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}

	/** Totals by period, oldest first, as [{key: period, val: minutes}]. */
	private static List<Row> list(Map<String, Double> totals, String key) {
		List<Row> list = new ArrayList<Row>();
		for (Map.Entry<String, Double> t : totals.entrySet()) {
			Row r = new Row();
			r.put(key, t.getKey());
			r.put("val", Math.round(t.getValue() * 10) / 10.0);
			list.add(r);
		}
		return list;
	}

	private static Row fineTune(Table finetunes, Row dev, LocalDate date) {
		for (Row f : finetunes.where("devid", dev.id())) {
			if (f.str("date").equals(date.format(DAY))) {
				return f;
			}
		}
		return null;
	}

	private static Row mark(Table marks, int user, int plant, int tag) {
		for (Row m : marks.where("userid", user)) {
			if (m.num("pid") == plant && m.num("tag") == tag) {
				return m;
			}
		}
		return null;
	}

	private static int favourites(Table marks, int plant) {
		int n = 0;
		for (Row m : marks.where("pid", plant)) {
			n += m.num("tag") == 0 ? 1 : 0;
		}
		return n;
	}
}
