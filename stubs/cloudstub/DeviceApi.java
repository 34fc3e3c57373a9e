package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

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
	}
}
