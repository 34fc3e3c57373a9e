package cloudstub;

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
	}
}
