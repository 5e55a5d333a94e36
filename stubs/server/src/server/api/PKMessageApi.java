// Stand-in for the app's backend: module PKMessage (router: what a PK game message opens).
package server.api;

import server.Req;

import java.util.Arrays;
import java.util.Map;

public class PKMessageApi {

	/** id + module: code 2 (reply, with the challenger's userid/avatar/nickname) or 3 (result); 1 and 4 fail with info. */
	public Map<String, Object> router(Req r) {
		String module = r.get("module", "");
		Map<String, Object> game = r.store.find(module.toLowerCase(), "id", r.get("id"));
		if (game == null)
			return Req.fail("PK不存在");
		String code = GameMsgApi.code(game, r.uid());
		if ("1".equals(code))
			return Req.fail("对方还没有接招，请耐心等待");
		if ("4".equals(code))
			return Req.fail("该PK已被拒绝");
		Map<String, Object> row = Req.map("code", code, "pk_id", game.get("id"), "module", module);
		if ("2".equals(code)) {
			Map<String, Object> m = r.store.find("member", "uid", game.get("userid"));
			row.put("userid", game.get("userid"));
			row.put("avatar", m.get("avatar"));
			row.put("nickname", m.get("nickname"));
		}
		return Req.map("status", 1, "info", "", "list", Arrays.asList(row));
	}

	/** userid's PK list, newest first: code, pk_id, module, title (GameMsg's text), created. */
	public Map<String, Object> index(Req r) {
		java.util.List<Map<String, Object>> rows = GameMsgApi.messages(r, r.uid());
		for (Map<String, Object> row : rows)
			row.put("title", row.get("content"));
		return r.page(rows);
	}

	/** The result page: PKMessage/jump/id/{id}/module/{module}/userid/{uid}. */
	public String jump(Req r) {
		return page(r.store, r.get("module", ""), r.store.find(r.get("module", "").toLowerCase(), "id", r.get("id")), r.uid());
	}

	/*
	 * The games (tables fist, guesspic, puzzle): id, userid (challenger), ruserid, situation ("" until
	 * answered, "1" decided, "0" refused), play/rplay (each side's move), desc/rdesc (how each did),
	 * winner (uid, "0" a draw), created.
	 */

	/** Why uid may not challenge ruid, or null. */
	static String check(server.Store s, String uid, String ruid) {
		if (ruid == null || s.find("member", "uid", ruid) == null)
			return "请选择PK对象";
		if (ruid.equals(uid))
			return "不能和自己PK";
		return s.find("member", "uid", uid) == null ? "请先登录" : null;
	}

	/** A new challenge of module from uid to ruid, waiting for the reply. */
	static Map<String, Object> create(server.Store s, String module, String uid, String ruid, String play) {
		String table = module.toLowerCase();
		Map<String, Object> g = Req.map("id", String.valueOf(s.nextId(table)), "userid", uid, "ruserid", ruid,
				"situation", "", "play", play, "rplay", "", "desc", "", "rdesc", "", "winner", "",
				"created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		s.table(table).add(g);
		return g;
	}

	/** The reply refused: both lists show it ended. */
	static Map<String, Object> refuse(Req r, String module) {
		Map<String, Object> g = r.store.find(module.toLowerCase(), "id", r.get("id"));
		String why = open(g, r.uid());
		if (why != null)
			return Req.fail(why);
		g.put("situation", "0");
		return Req.ok("你已拒绝了" + nick(r.store, g.get("userid")) + "的挑战");
	}

	/** Why uid may not reply to the game, or null. */
	static String open(Map<String, Object> g, String uid) {
		if (g == null)
			return "PK不存在";
		if (!g.get("ruserid").equals(uid))
			return "这不是发给你的挑战";
		return "".equals(g.get("situation")) ? null : "该PK已结束";
	}

	/** Decides the game: the higher score wins, equal is a draw; the winner's dynamics tell it. */
	static void decide(server.Store s, String module, Map<String, Object> g, int score, int rscore, String desc, String rdesc) {
		String winner = score == rscore ? "0" : (String) g.get(score > rscore ? "userid" : "ruserid");
		g.put("desc", desc);
		g.put("rdesc", rdesc);
		g.put("winner", winner);
		g.put("situation", "1");
		if (!"0".equals(winner))
			MemberDynamicApi.add(s, winner, name(module) + "PK", nick(s, winner) + "在" + name(module) + "PK中赢了"
					+ nick(s, g.get(winner.equals(g.get("userid")) ? "ruserid" : "userid")));
	}

	static String name(String module) {
		return GameMsgApi.NAMES[Arrays.asList(GameMsgApi.MODULES).indexOf(module)];
	}

	static String nick(server.Store s, Object uid) {
		Map<String, Object> m = s.find("member", "uid", uid);
		return m == null ? "" : (String) m.get("nickname");
	}

	/** uid's badges into m: the games per module waiting for uid's reply; pk_msg, their sum, is returned too. */
	static int badges(server.Store s, Object uid, Map<String, Object> m) {
		String[] keys = { "fist_msg", "guess_msg", "puzzle_msg" };
		int sum = 0;
		for (int i = 0; i < keys.length; i++) {
			int n = 0;
			for (Map<String, Object> g : s.findAll(GameMsgApi.MODULES[i].toLowerCase(), "ruserid", uid))
				n += "".equals(g.get("situation")) ? 1 : 0;
			m.put(keys[i], String.valueOf(n));
			sum += n;
		}
		m.put("pk_msg", String.valueOf(sum));
		return sum;
	}

	/** The result page of a game: both players, how each did and who won. */
	static String page(server.Store s, String module, Map<String, Object> g, String uid) {
		if (g == null)
			return Req.html("结果", "<p>PK不存在</p>");
		String a = nick(s, g.get("userid")), b = nick(s, g.get("ruserid")), body = "<h3>" + a + " vs " + b + "</h3>";
		if ("1".equals(g.get("situation")))
			body += "<p>" + a + "：" + g.get("desc") + "</p><p>" + b + "：" + g.get("rdesc") + "</p><h2>"
					+ ("0".equals(g.get("winner")) ? "平局" : nick(s, g.get("winner")) + " 胜")
					+ (g.get("winner").equals(uid) ? "，恭喜你！" : "") + "</h2>";
		else
			body += "<p>" + ("0".equals(g.get("situation")) ? b + "拒绝了挑战" : "等待" + b + "应战") + "</p>";
		return Req.html(name(module) + "结果", body);
	}
}
