package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.Collections;

/** The stand-in cloud's controllers (devices) and how gardens get them. */
public class DeviceApi {

	static void register(final CloudStub s) {
		final Table devices = s.table("devices");

		s.on("getdevbygid", req -> {
			Row dev = devices.find("gardenid", req.num("gardenid"));
			if (dev == null || req.num("gardenid") == 0) {
				return err("2001", "no device");
			}
			Row data = dev.pick("id", "devcode", "gardenid");
			data.put("hassensor", 0);
			data.put("sensorinterv", 0);
			data.put("minadjust", 0);
			data.put("interv", 0);
			data.put("online", dev.num("online"));
			data.put("status", 1);
			return ok(data);
		});

		// by hand: the serial and the code the controller's LCD shows
		s.on("userlinkdev", req -> {
			Row dev = devices.find("devcode", req.get("dno"));
			if (dev == null || !dev.str("lcdcode").equals(req.get("psw"))) {
				return err("2004", "S/N and code don't match");
			}
			return link(s, dev, req);
		});

		// a controller checkiplivedevice found: no code to check
		s.on("autolinkdevice", req -> {
			Row dev = devices.find("devcode", req.get("devcode"));
			if (dev == null) {
				return err("2004", "no such controller");
			}
			return link(s, dev, req);
		});

		s.on("devsepuser", req -> {
			Row dev = devices.find("devcode", req.get("dno"));
			if (dev == null || dev.num("userid") != req.num("userid")) {
				return err("2005", "not linked to this user");
			}
			dev.put("gardenid", 0);
			dev.put("userid", 0);
			return ok();
		});

		// The real cloud finds a controller that is not linked yet and reaches it from the phone's
		// address; here the phone and every controller share this machine, so any such controller
		// that is online answers.
		s.on("checkiplivedevice", req -> {
			for (Row dev : devices.where("gardenid", 0)) {
				if (dev.str("online").equals("1")) {
					return ok(Collections.singletonMap("devcode", dev.str("devcode")));
				}
			}
			return err("2006", "no new controller");
		});
	}

	/** Links the controller, unless it is linked already, to the user's garden the request names. */
	private static Object link(CloudStub s, Row dev, CloudStub.Req req) {
		if (dev.num("gardenid") != 0) {
			return err("2007", "already linked");
		}
		Row garden = s.table("gardens").get(req.num("gardenid"));
		if (garden == null || garden.num("userid") != req.num("userid")) {
			return err("2003", "no such yard");
		}
		s.link(garden.id(), dev.str("devcode"));
		return ok();
	}
}
