/*
 * Registers the account endpoints on a CloudStub, each a lambda that reads query values through
 * Req and answers with an ok or err map. Users live in the shared "users" table and authorisations
 * in "attach" (the owner's id, the helper's email and its auth flag). Login and getuserinfo also
 * read the "gardens" table, and the message calls read "messages". Passwords are compared
 * case-insensitively against the stored value, and resetpwd stores the MD5 hex of a random base-36
 * password.
 */
package cloudstub;

import static cloudstub.CloudStub.err;
import static cloudstub.CloudStub.ok;

import cloudstub.Table.Row;

import java.security.SecureRandom;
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
			// an owner account unless it only helps others: attached somewhere and owning no garden
			data.put("main_account", attach.find("email", email) != null
					&& s.table("gardens").find("userid", user.id()) == null ? 0 : 1);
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
			// the real service mails a new random password; here it is logged
			String password = Long.toString(new SecureRandom().nextLong() >>> 1, 36);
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

		s.on("updateinfo", req -> {
			Row user = users.get(req.num("id"));
			if (user == null) {
				return err("1103", "no such user");
			}
			for (String k : new String[] {"title", "nickname", "phone", "addr", "zipcode"}) {
				user.put(k, req.get(k));
			}
			user.put("uistyle", req.num("uistyle"));
			return ok();
		});

		// the owner's password, and (the same account here) the password of a sub identity
		s.on("updatepwd", req -> changePassword(users.get(req.num("userid")), req.get("oldpwd"), req.get("newpwd")));
		s.on("updateauthpassword", req -> changePassword(users.get(req.num("userid")), req.get("oldpsw"),
				req.get("newpsw")));

		s.on("addattachuser", req -> {
			Row master = users.get(req.num("userid"));
			String email = req.get("username").trim();
			if (master == null || users.find("email", email) == null) {
				return err("1103", "That email has no account.");
			}
			if (email.equalsIgnoreCase(master.str("email"))) {
				return err("1501", "You cannot authorize your own account.");
			}
			for (Row a : attach.where("master", master.id())) {
				if (a.str("email").equalsIgnoreCase(email)) {
					return err("1502", "That account is already authorized.");
				}
			}
			Row a = attach.insert("master", master.id(), "email", email, "auth", req.get("readonly"));
			return ok(a.pick("id"));
		});

		s.on("deleteattachuser", req -> {
			Row a = attachOf(attach, req);
			if (a == null) {
				return err("1503", "no such authorized account");
			}
			attach.delete(a);
			return ok();
		});

		s.on("updateattachauth", req -> {
			Row a = attachOf(attach, req);
			if (a == null) {
				return err("1503", "no such authorized account");
			}
			a.put("auth", req.get("readonly"));
			return ok();
		});

		// the owners that attached this sub identity's (the user's own) email
		s.on("getuserlist", req -> {
			Row user = users.get(req.num("userid"));
			List<Row> list = new ArrayList<Row>();
			for (Row a : attach.where("email", user == null ? "" : user.str("email"))) {
				Row r = new Row();
				r.put("id", a.str("master"));
				r.put("email", users.get(a.num("master")).str("email"));
				list.add(r);
			}
			return ok(list);
		});

		s.on("updatemsgstatus", req -> {
			Row m = s.table("messages").get(req.num("msgid"));
			if (m == null || m.num("userid") != req.num("userid")) {
				return err("1601", "no such message");
			}
			m.put("read_time", String.valueOf(System.currentTimeMillis() / 1000));
			return ok();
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

	static Object changePassword(Row user, String oldPwd, String newPwd) {
		if (user == null || !user.str("passwd").equalsIgnoreCase(oldPwd)) {
			return err("1104", "wrong password");
		}
		user.put("passwd", newPwd);
		return ok();
	}

	/** The attach record of the id, if it belongs to the owner (userid). */
	static Row attachOf(Table attach, CloudStub.Req req) {
		Row a = attach.get(req.num("id"));
		return a == null || a.num("master") != req.num("userid") ? null : a;
	}
}
