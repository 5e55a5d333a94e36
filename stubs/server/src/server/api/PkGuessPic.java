// Stand-in for the app's backend: the guess-the-picture PK game (module GuessPic, table "guesspic", questions "guesspicq").
package server.api;

import server.Req;

import java.util.List;
import java.util.Map;

/** A round: the picture and its hint; the right answer scores 1. */
public class PkGuessPic extends PkGame {

	PkGuessPic() {
		super("GuessPic");
	}

	void setup(Req r, Map<String, Object> g) {
		List<Map<String, Object>> qs = r.store.table("guesspicq");
		g.put("qid", qs.get((Integer.parseInt((String) g.get("id")) - 1) % qs.size()).get("id"));
	}

	String form(Req r, Map<String, Object> g, String action) {
		Map<String, Object> q = r.store.find("guesspicq", "id", g.get("qid"));
		return "<img src=\"/" + q.get("image") + "\" width=\"100%\"/><p>提示：" + q.get("hint") + "</p><form action=\""
				+ action + "\" method=\"get\"><input name=\"answer\"/><input type=\"submit\" value=\"提交答案\"/></form>";
	}

	String move(Req r) {
		return r.get("answer", "").trim();
	}

	int score(Req r, Map<String, Object> g, String move) {
		return r.store.find("guesspicq", "id", g.get("qid")).get("answer").equals(move) ? 1 : 0;
	}

	String desc(Req r, Map<String, Object> g, String move) {
		return move.isEmpty() ? "未作答" : "答“" + move + "”，" + (score(r, g, move) == 1 ? "答对了" : "答错了");
	}
}
