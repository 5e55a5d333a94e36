// Stand-in for the app's backend: module CreditsLog (a user's bean log, table "creditslog").
package server.api;

import server.Req;
import server.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CreditsLogApi {

	/** Adds n beans (credits; a negative n takes them) to a member and logs it as "what +n金豆"; the new balance. */
	static int change(Store s, Map<String, Object> member, int n, String what) {
		int credits = Integer.parseInt(member.get("credits").toString()) + n;
		member.put("credits", String.valueOf(credits));
		s.table("creditslog").add(Req.map("id", String.valueOf(s.nextId("creditslog")), "uid", String.valueOf(member.get("uid")),
				"title", what + (n < 0 ? " " : " +") + n + "金豆", "created", now()));
		return credits;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The session user's log, newest first: title, created. */
	public Map<String, Object> ls(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>(r.store.findAll("creditslog", "uid", r.uid()));
		Collections.reverse(rows);
		return r.page(rows);
	}
}
