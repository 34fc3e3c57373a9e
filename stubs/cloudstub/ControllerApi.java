/*
 * Seeds each row already in "devices" with fixed defaults, numbered zones and three programs,
 * making the first program the active "mode". It then registers read-only endpoints over those
 * rows, so it must run after the controllers are inserted. Some calls find a device by "devid",
 * others by its serial ("dno" or "devcode").
 */
package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in cloud knows of each controller: firmware and model, online state, mode dial,
 * configuration, watering limits, zones and programs. Each controller starts with its zones named
 * "Zone N", three programs and the factory settings.
 */
public class ControllerApi {

	static final String[] PARAMS = {"timezone", "location", "zipcode", "mwspray", "is_second",
			"hassensor", "mastertag", "weather_status", "on_delay"};

	static void register(final CloudStub s) {
		final Table devices = s.table("devices");
		final Table zones = s.table("zones");
		final Table modes = s.table("modes");
		for (Row dev : devices.rows) {
			dev.put("devstatus", "AM");
			dev.put("timezone", "America/Los_Angeles");
			dev.put("location", "USA Irvine CA");
			dev.put("zipcode", "92618");
			dev.put("mwspray", "1");
			dev.put("is_second", "0");
			dev.put("hassensor", "0");
			dev.put("mastertag", "0");
			dev.put("weather_status", "0");
			dev.put("on_delay", "0");
			dev.put("streetno", "123456");
			dev.put("waterday", "0,1,2,3,4,5,6");
			dev.put("waterlong", "600");
			dev.put("prohibit_time", "00:00-00:00");
			for (int n = 1; n <= dev.num("zones"); n++) {
				zones.insert("devid", dev.id(), "num", n, "zonename", "Zone " + n, "image", "");
			}
			for (String name : new String[] {"Program A", "Program B", "Program C"}) {
				Row mode = modes.insert("devid", dev.id(), "name", name);
				if (!dev.containsKey("mode")) {
					dev.put("mode", mode.id());
				}
			}
		}

		s.on("getdeversion", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3850", "No such controller.");
			}
			return ok(dev.pick("fwver", "model"));
		});

		s.on("isonline", req -> {
			Row dev = devices.find("devcode", req.get("dno"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			Row data = new Row();
			data.put("status", dev.str("online"));
			return ok(data);
		});

		s.on("getstatus", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("5100", "No such controller.");
			}
			return ok(dev.pick("devstatus"));
		});

		s.on("getdevparam", req -> {
			Row dev = devices.find("devcode", req.get("devcode"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			Row data = new Row();
			data.put("params", dev.pick(PARAMS));
			return ok(data);
		});

		s.on("getwaterday", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3851", "No such controller.");
			}
			return ok(dev.pick("streetno", "waterday", "waterlong", "prohibit_time"));
		});

		s.on("getmode", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row m : modes.where("devid", req.num("devid"))) {
				Row r = new Row();
				r.put("id", String.valueOf(m.id()));
				r.put("name", m.str("name"));
				list.add(r);
			}
			return ok(list);
		});

		s.on("getzone", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row z : zones.where("devid", req.num("devid"))) {
				Row r = z.pick("id", "zonename", "image");
				r.put("num", String.valueOf(z.num("num")));
				list.add(r);
			}
			return ok(list);
		});
	}
}
