package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in cloud's support tickets ("feedback"): a user's tickets and the replies to each, the
 * user's own (tag "1") and the support staff's (tag "0", unread until the ticket is opened).
 */
public class SupportApi {

	static void register(final CloudStub s) {
		final Table tickets = s.table("feedback");
		final Table replies = s.table("fbreplies");

		s.on("applyfeedback", req -> {
			tickets.insert("userid", req.num("userid"), "title", req.get("title"), "phone", req.get("phone"),
					"call", req.get("call"), "level", req.get("level"), "type", req.get("type"));
			return ok();
		});

		s.on("getfeedback", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row t : tickets.where("userid", req.num("userid"))) {
				Row r = t.pick("title");
				r.put("id", String.valueOf(t.id()));
				list.add(r);
			}
			return ok(list);
		});

		s.on("getfbstatus", req -> {
			int readtag = 0;
			for (Row t : tickets.where("userid", req.num("userid"))) {
				for (Row r : replies.where("fbid", t.id())) {
					if (r.str("tag").equals("0") && r.str("read").equals("0")) {
						readtag = 1;
					}
				}
			}
			Row data = new Row();
			data.put("readtag", readtag);
			return ok(data);
		});

		s.on("getdetailfb", req -> {
			if (tickets.get(req.num("fbid")) == null) {
				return err("1701", "no such ticket");
			}
			List<Row> list = new ArrayList<Row>();
			for (Row r : replies.where("fbid", req.num("fbid"))) {
				list.add(r.pick("tag", "uid", "answer", "addtime"));
				r.put("read", "1");
			}
			return ok(list);
		});

		s.on("addtofb", req -> {
			if (tickets.get(req.num("fbid")) == null) {
				return err("1701", "no such ticket");
			}
			replies.insert("fbid", req.num("fbid"), "tag", "1", "uid", req.get("userid"), "answer", req.get("answer"),
					"addtime", String.valueOf(System.currentTimeMillis() / 1000), "read", "1");
			return ok();
		});

		s.on("deletefeedback", req -> {
			Row t = tickets.get(req.num("id"));
			if (t == null) {
				return err("1701", "no such ticket");
			}
			tickets.delete(t);
			for (Row r : replies.where("fbid", t.id())) {
				replies.delete(r);
			}
			return ok();
		});
	}
}
