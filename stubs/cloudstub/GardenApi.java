/*
 * Registers garden endpoints on the "gardens" table; listing takes each garden's online flag from
 * the device linked to it ("0" if none), and deleting refuses while one is linked.
 */
package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.List;

/** The stand-in cloud's gardens (yards), each holding at most one controller. */
public class GardenApi {

	static void register(final CloudStub s) {
		final Table gardens = s.table("gardens");

		s.on("getgardeninfo", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row g : gardens.where("userid", req.num("userid"))) {
				Row r = g.pick("id", "userid", "name", "icontype");
				Row dev = s.table("devices").find("gardenid", g.id());
				r.put("isonline", dev == null ? "0" : dev.str("online"));
				list.add(r);
			}
			return ok(list);
		});

		s.on("addgarden", req -> {
			if (s.table("users").get(req.num("userid")) == null) {
				return err("1103", "no such user");
			}
			Row g = gardens.insert("userid", req.num("userid"), "name", req.get("name"), "icontype", req.get("icontype"));
			return ok(g.pick("id"));
		});

		s.on("updategarden", req -> {
			Row g = gardens.get(req.num("id"));
			if (g == null) {
				return err("1802", "no such yard");
			}
			g.put("name", req.get("name"));
			g.put("icontype", req.get("icontype"));
			return ok();
		});

		// a yard whose controller is still linked stays: the controller is unlinked first
		s.on("deletegarden", req -> {
			Row g = gardens.get(req.num("id"));
			if (g == null) {
				return err("1802", "no such yard");
			}
			if (s.table("devices").find("gardenid", g.id()) != null) {
				return err("1801", "unlink the controller first");
			}
			gardens.delete(g);
			return ok();
		});
	}
}
