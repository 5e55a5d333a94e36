// Stand-in for the app's backend: module GameMsg (a user's PK games as messages, from tables fist, guesspic, puzzle).
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameMsgApi {
	static final String[] MODULES = { "Fist", "GuessPic", "Puzzle" }, NAMES = { "猜拳", "猜图", "拼图" };

	/** The session user's games, newest first: code, pk_id, module, content, created. */
	public Map<String, Object> index(Req r) {
		return r.page(messages(r, r.uid()));
	}

	/**
	 * A game (id, userid who challenged, ruserid challenged, situation "" until answered, "1" played,
	 * "0" refused, created) as uid sees it: 1 waits for the opponent, 2 for uid's reply, 3 has a
	 * result, 4 was refused.
	 */
	static String code(Map<String, Object> game, String uid) {
		String situation = String.valueOf(game.get("situation"));
		if ("1".equals(situation))
			return "3";
		if ("0".equals(situation))
			return "4";
		return String.valueOf(game.get("ruserid")).equals(uid) ? "2" : "1";
	}

	static List<Map<String, Object>> messages(Req r, String uid) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < MODULES.length; i++)
			for (Map<String, Object> g : r.store.table(MODULES[i].toLowerCase())) {
				boolean mine = String.valueOf(g.get("userid")).equals(uid);
				if (!mine && !String.valueOf(g.get("ruserid")).equals(uid))
					continue;
				String code = code(g, uid), pk = NAMES[i] + "PK";
				Map<String, Object> other = r.store.find("member", "uid", g.get(mine ? "ruserid" : "userid"));
				String name = other == null ? "" : other.get("nickname").toString();
				String content = "2".equals(code) ? name + "向你发起了" + pk + "，快去接招吧"
						: "1".equals(code) ? "你向" + name + "发起了" + pk + "，等待对方接招"
						: "3".equals(code) ? "你和" + name + "的" + pk + "已有结果"
						: mine ? name + "拒绝了你的" + pk : "你拒绝了" + name + "的" + pk;
				rows.add(Req.map("code", code, "pk_id", g.get("id"), "module", MODULES[i], "content", content,
						"created", String.valueOf(g.get("created"))));
			}
		rows.sort((a, b) -> b.get("created").toString().compareTo(a.get("created").toString()));
		return rows;
	}
}
