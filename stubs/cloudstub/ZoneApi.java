package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in cloud's zones and manual watering: commands relayed to the simulated controller
 * (Controller), its valve state and remaining time, zone names and photos, and the three watering
 * presets of each controller.
 */
public class ZoneApi {

	static void register(final CloudStub s) {
		final Table devices = s.table("devices");
		final Table zones = s.table("zones");
		final Table presets = s.table("presets");
		final Table images = s.table("zoneimages");

		s.on("sendcommand", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3301", "No such controller.");
			}
			if (!"1".equals(dev.str("online"))) {
				return err("3302", "The controller is offline.");
			}
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : req.get("params").split(";")) {
				int colon = pair.indexOf(':');
				if (colon > 0) {
					params.put(pair.substring(0, colon), pair.substring(colon + 1));
				}
			}
			List<Integer> nums = new ArrayList<Integer>();
			for (String n : params.getOrDefault("whichvalve", "").split(",")) {
				if (n.trim().length() > 0 && Integer.parseInt(n.trim()) >= 1
						&& Integer.parseInt(n.trim()) <= dev.num("zones")) {
					nums.add(Integer.parseInt(n.trim()));
				}
			}
			if (nums.isEmpty()) {
				return err("3303", "No zone to command.");
			}
			Controller c = s.controller(dev);
			if (req.get("command").equals("RainOnce")) {
				double minutes = Double.parseDouble(params.getOrDefault("howlong", "0"));
				if (minutes <= 0) {
					return err("3304", "No watering time.");
				}
				c.rainOnce(nums, minutes);
			} else if (req.get("command").equals("RainClose")) {
				c.rainClose(nums);
			} else {
				return err("3300", "Unknown command " + req.get("command") + ".");
			}
			return ok();
		});

		s.on("getvalvestatus", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3301", "No such controller.");
			}
			Controller c = s.controller(dev);
			Row data = new Row();
			data.put("now", c.zones(true));
			data.put("inline", c.zones(false));
			return ok(data);
		});

		s.on("getzonetime", req -> {
			Row dev = devices.get(req.num("devid"));
			if (dev == null) {
				return err("3301", "No such controller.");
			}
			Row data = new Row();
			data.put("zone_time", s.controller(dev).zoneTime());
			return ok(data);
		});

		s.on("updatezone", req -> {
			Row zone = zones.get(req.num("id"));
			if (zone == null) {
				return err("3501", "No such zone.");
			}
			zone.put("zonename", req.get("name"));
			return ok();
		});

		// multipart/form-data with one file part, "zoneimg"; the zone then shows it from its URL
		s.on("upzoneimg", req -> {
			Row zone = zones.get(req.num("zoneid"));
			byte[] file = part(req, "zoneimg");
			if (zone == null || file == null || file.length == 0) {
				return err("3502", zone == null ? "No such zone." : "No image.");
			}
			Row image = images.insert("zoneid", zone.id(), "data", file);
			zone.put("image", "http://" + System.getProperty("brilanix.host", "localhost:8480")
					+ "/api/rest/client/zoneimg?id=" + image.id());
			return ok();
		});

		s.on("zoneimg", req -> {
			Row image = images.get(req.num("id"));
			return image == null ? err("3503", "No such image.") : image.get("data");
		});

		s.on("getpreset", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row p : presets.where("devid", req.num("devid"))) {
				list.add(p.pick("num", "param"));
			}
			return ok(list);
		});

		s.on("addpreset", req -> {
			if (devices.get(req.num("devid")) == null || req.num("num") < 1 || req.num("num") > 3) {
				return err("3601", "No such controller or preset.");
			}
			Row preset = null;
			for (Row p : presets.where("devid", req.num("devid"))) {
				if (p.str("num").equals(String.valueOf(req.num("num")))) {
					preset = p;
				}
			}
			if (preset == null) {
				preset = presets.insert("devid", req.num("devid"), "num", String.valueOf(req.num("num")));
			}
			preset.put("param", req.get("param"));
			return ok();
		});
	}

	/** The content of the named file part of a multipart/form-data body, or null. */
	private static byte[] part(CloudStub.Req req, String name) {
		String type = req.contentType == null ? "" : req.contentType;
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = req.body;
		byte[] header = ("name=\"" + name + "\"").getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, header, 0);
		int start = at < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
		int end = start < 0 ? -1 : indexOf(body, delimiter, start + 4);
		if (end < 0) {
			return null;
		}
		byte[] content = new byte[end - start - 4];
		System.arraycopy(body, start + 4, content, 0, content.length);
		return content;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
