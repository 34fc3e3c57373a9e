package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.util.ArrayList;
import java.util.List;

/** The stand-in cloud's accounts: users, their authorised sub-accounts and their alerts. */
public class AccountApi {

	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	static void register(final CloudStub s) {
		final Table users = s.table("users");
		final Table attach = s.table("attach");

		s.on("register", req -> {
			String email = req.get("email").trim();
			if (!email.matches(EMAIL)) {
				return err("1002", "bad email");
			}
			if (users.find("email", email) != null) {
				return err("1003", "email taken");
			}
			users.insert("email", email, "passwd", req.get("passwd"), "nickname", req.get("nickname"),
					"title", "", "phone", req.get("phone"), "addr", "", "zipcode", req.get("zipcode"),
					"servicetype", 0, "uistyle", 0);
			return ok();
		});

		s.on("login", req -> {
			String email = req.get("email").trim();
			if (!email.matches(EMAIL)) {
				return err("1102", "bad email");
			}
			Row user = users.find("email", email);
			if (user == null) {
				return err("1103", "no such user");
			}
			if (!user.str("passwd").equalsIgnoreCase(req.get("passwd"))) {
				return err("1104", "wrong password");
			}
			// a user some owner has authorised is also a sub identity, under its own id
			Row data = user.pick("id");
			data.put("sub_account", attach.find("email", email) == null ? 0 : user.id());
			data.put("main_account", 1);
			return ok(data);
		});

		s.on("resetpwd", req -> {
			String email = req.get("email").trim();
			if (!email.matches(EMAIL)) {
				return err("1401", "bad email");
			}
			Row user = users.find("email", email);
			if (user == null) {
				return err("1402", "no such user");
			}
			// the real service mails a new password; here it is logged
			String password = "reset" + user.id();
			user.put("passwd", Md5.hex(password));
			System.out.println("cloud stand-in: new password for " + email + ": " + password);
			return ok();
		});

		s.on("getuserinfo", req -> {
			Row user = users.get(req.num("id"));
			if (user == null) {
				return err("1103", "no such user");
			}
			Row data = user.pick("id", "email", "nickname", "title", "phone", "addr", "zipcode",
					"servicetype", "uistyle");
			data.put("gardennum", s.table("gardens").where("userid", user.id()).size());
			return ok(data);
		});

		s.on("getattachuser", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row a : attach.where("master", req.num("userid"))) {
				Row r = a.pick("email", "auth");
				r.put("id", String.valueOf(a.id()));
				list.add(r);
			}
			return ok(list);
		});

		s.on("msglist", req -> {
			List<Row> list = new ArrayList<Row>();
			for (Row m : s.table("messages").where("userid", req.num("userid"))) {
				Row r = m.pick("content", "read_time", "add_time");
				r.put("id", String.valueOf(m.id()));
				list.add(r);
			}
			return ok(list);
		});
	}
}
