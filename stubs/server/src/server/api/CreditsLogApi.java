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

	/** Logs a bean movement of uid (title says what and how many). */
	public static void add(Store s, Object uid, String title) {
		synchronized (s) {
			s.table("creditslog").add(Req.map("id", String.valueOf(s.nextId("creditslog")), "uid", String.valueOf(uid),
					"title", title, "created", now()));
		}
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
