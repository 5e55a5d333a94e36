// Stand-in for the app's backend: module Fist (rock-paper-scissors PK, table "fist"; see PKMessageApi).
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FistApi {
	/** Gestures by type: 1 剪刀, 2 石头, 3 布. */
	static final String[] GESTURES = { "", "剪刀", "石头", "布" };

	/** userid challenges ruserid with gesture type. */
	public Map<String, Object> insert(Req r) {
		String why = PKMessageApi.check(r.store, r.uid(), r.get("ruserid"));
		if (why == null && gesture(r.get("type")) == 0)
			why = "请出拳";
		if (why != null)
			return Req.fail(why);
		PKMessageApi.create(r.store, "Fist", r.uid(), r.get("ruserid"), r.get("type"));
		return Req.ok("挑战已发出，等待" + PKMessageApi.nick(r.store, r.get("ruserid")) + "应战");
	}

	/** id: situation 0 refuses; 1 answers with gesture type, and the game is decided. */
	public Map<String, Object> reply(Req r) {
		if ("0".equals(r.get("situation")))
			return PKMessageApi.refuse(r, "Fist");
		Map<String, Object> g = r.store.find("fist", "id", r.get("id"));
		String why = PKMessageApi.open(g, r.uid());
		int a = why == null ? gesture((String) g.get("play")) : 0, b = gesture(r.get("type"));
		if (why == null && b == 0)
			why = "请出拳";
		if (why != null)
			return Req.fail(why);
		g.put("rplay", r.get("type"));
		// 石头 beats 剪刀, 布 beats 石头, 剪刀 beats 布: a beats b when a - b is 1 (mod 3).
		int score = (a - b + 3) % 3 == 1 ? 1 : 0, rscore = (b - a + 3) % 3 == 1 ? 1 : 0;
		PKMessageApi.decide(r.store, "Fist", g, score, rscore, GESTURES[a], GESTURES[b]);
		return Req.ok("你出了" + GESTURES[b] + "，" + PKMessageApi.nick(r.store, g.get("userid")) + "出了" + GESTURES[a]
				+ "，" + (score == rscore ? "平局" : rscore > score ? "你赢了！" : "你输了"));
	}

	/** The result page: Fist/show/id/{id}/userid/{uid}. */
	public String show(Req r) {
		return PKMessageApi.page(r.store, "Fist", r.store.find("fist", "id", r.get("id")), r.uid());
	}

	/** The session user's recent opponents, newest first: uid, nickname, avatar, relation. */
	public Map<String, Object> near(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>(), games = r.store.table("fist");
		List<Object> seen = new ArrayList<>();
		for (int i = games.size() - 1; i >= 0; i--) {
			Map<String, Object> g = games.get(i);
			Object other = r.uid().equals(g.get("userid")) ? g.get("ruserid") : r.uid().equals(g.get("ruserid")) ? g.get("userid") : null;
			if (other != null && !seen.contains(other)) {
				seen.add(other);
				rows.add(MemberApi.row(r.store, r.uid(), r.store.find("member", "uid", other)));
			}
		}
		return r.page(rows);
	}

	static int gesture(String type) {
		return "1".equals(type) || "2".equals(type) || "3".equals(type) ? Integer.parseInt(type) : 0;
	}
}
