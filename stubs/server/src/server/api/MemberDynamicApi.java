// Stand-in for the app's backend: module MemberDynamic (members' dynamics, table "memberdynamic").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MemberDynamicApi {

	/** userid's dynamics, newest first, with the member's avatar and nickname. */
	public Map<String, Object> ls(Req r) {
		Map<String, Object> m = r.store.find("member", "uid", r.get("userid"));
		List<Map<String, Object>> rows = new ArrayList<>();
		if (m != null)
			for (Map<String, Object> d : r.store.findAll("memberdynamic", "uid", m.get("uid")))
				rows.add(Req.map("id", d.get("id"), "avatar", m.get("avatar"), "nickname", m.get("nickname"),
						"title", d.get("title"), "content", d.get("content"), "created", d.get("created")));
		Collections.reverse(rows);
		return r.page(rows);
	}

	/** Member uid's dynamics (the member page), newest first, as in ls. */
	public Map<String, Object> index(Req r) {
		Map<String, Object> m = r.store.find("member", "uid", r.get("uid"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> d : r.store.findAll("memberdynamic", "uid", r.get("uid")))
			rows.add(0, Req.map("id", d.get("id"), "avatar", m.get("avatar"), "nickname", m.get("nickname"),
					"title", d.get("title"), "content", d.get("content"), "created", d.get("created")));
		return r.page(rows);
	}

	/** A new dynamic of uid (a PK won, a follow, a comment). */
	static void add(server.Store s, Object uid, String title, String content) {
		s.table("memberdynamic").add(Req.map("id", String.valueOf(s.nextId("memberdynamic")), "uid", uid, "title", title,
				"content", content, "created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
	}
}
