// Stand-in for the app's backend: module GuessPic (task games: the "ad" rows of module GuessPic, their picture and answer in table "taskgame").
package server.api;

import server.Req;

import java.util.Map;

public class GuessPicApi {

	/** The intro page of a guess-the-picture task. */
	public Object info(Req r) {
		Map<String, Object> game = AdApi.task(r, "GuessPic", r.get("id"));
		return game == null ? Req.fail("游戏不存在") : AdApi.page(game, "<p>已有" + AdApi.row(r, game).get("number") + "人参与</p>");
	}

	/** The picture and an answer box; a sent answer is checked against the game's answer. */
	public Object play(Req r) {
		Map<String, Object> game = AdApi.task(r, "GuessPic", r.get("id")), pic = r.store.find("taskgame", "id", r.get("id"));
		if (game == null || pic == null)
			return Req.fail("游戏不存在");
		String answer = r.get("answer"), right = pic.get("answer").toString(), img = "<img src=\"/" + pic.get("image") + "\" width=\"100%\"/>";
		if (answer != null)
			TasksRecordApi.add(r, "GuessPic", r.get("id"));
		if (answer != null && answer.trim().equals(right))
			return AdApi.page(game, img + "<p>猜对了！答案是" + right + "</p>");
		return AdApi.page(game, img + (answer == null ? "" : answer.trim().isEmpty() ? "<p>请输入答案</p>" : "<p>猜错了，再猜一次</p>")
				+ "<p>提示：答案共" + right.length() + "个字</p><form><input name=\"answer\"/><input type=\"submit\" value=\"提交\"/></form>");
	}

	/** The PK game (PkGuessPic): the challenger's page (insert), the reply (a refusal or the opponent's page), a round's answer. */
	static final PkGame PK = new PkGuessPic();

	public String insert(Req r) {
		return PK.insert(r);
	}

	public Object reply(Req r) {
		return PK.reply(r);
	}

	public String answer(Req r) {
		return PK.answer(r);
	}
}
