// Stand-in for the app's backend: module Puzzle (task games: the "ad" rows of module Puzzle; each player's board in table "puzzleboard").
package server.api;

import server.Req;

import java.util.Map;

public class PuzzleApi {

	/** The intro page of a puzzle task. */
	public Object info(Req r) {
		Map<String, Object> game = AdApi.task(r, "Puzzle", r.get("id"));
		return game == null ? Req.fail("游戏不存在") : AdApi.page(game, "<p>已有" + AdApi.row(r, game).get("number") + "人参与</p>");
	}

	/** userid's 3x3 sliding puzzle of the task's picture ("0" the gap); move=cell slides that tile into the gap beside it. */
	public Object play(Req r) {
		Map<String, Object> game = AdApi.task(r, "Puzzle", r.get("id")), board = null;
		if (game == null)
			return Req.fail("游戏不存在");
		for (Map<String, Object> b : r.store.findAll("puzzleboard", "uid", r.uid()))
			if (b.get("game_id").equals(r.get("id")))
				board = b;
		if (board == null) {
			board = Req.map("uid", r.uid(), "game_id", r.get("id"), "tiles", PkPuzzle.scramble());
			r.store.table("puzzleboard").add(board);
			TasksRecordApi.add(r, "Puzzle", r.get("id"));
		}
		int m = r.getInt("move", -1);
		if (m >= 0 && m < 9)
			board.put("tiles", PkPuzzle.slide(board.get("tiles").toString(), m));
		char[] t = board.get("tiles").toString().toCharArray();
		StringBuilder b = new StringBuilder("<table>");
		for (int i = 0; i < 9; i++) {
			int v = t[i] - '1';
			b.append(i % 3 == 0 ? "<tr>" : "").append("<td style=\"width:90px;height:90px\">");
			if (t[i] != '0')
				b.append("<a href=\"?move=").append(i).append("\" style=\"display:block;height:100%;background:url(/").append(game.get("image"))
						.append(") ").append(v % 3 * 50).append("% ").append(v / 3 * 50).append("%/300% 300%\">").append(t[i]).append("</a>");
			b.append("</td>");
		}
		return AdApi.page(game, b + "</table><p>" + (PkPuzzle.SOLVED.equals(String.valueOf(t)) ? "拼图完成！" : "点击空格旁的图块移动它") + "</p>");
	}

	/** The PK game (PkPuzzle): the challenger's page (insert), the reply (a refusal or the opponent's page), a round's answer. */
	static final PkGame PK = new PkPuzzle();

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
