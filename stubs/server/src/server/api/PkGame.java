// Stand-in for the app's backend: what the web PK games GuessPic and Puzzle share (pages; see PKMessageApi).
package server.api;

import server.Req;

import java.util.Map;

/**
 * A web PK game: the challenger's page (insert) creates the challenge and holds the challenger's
 * round, the opponent's page (reply) holds the opponent's round; each round is sent to
 * &lt;module&gt;/answer/id/{id}/userid/{uid}. The opponent's round decides the game (an unplayed round
 * scores 0).
 */
public abstract class PkGame {
	final String module, name;

	PkGame(String module) {
		this.module = module;
		this.name = PKMessageApi.name(module);
	}

	/** Puts the game's board into a new challenge. */
	abstract void setup(Req r, Map<String, Object> g);

	/** The round's HTML, sending the move to action. */
	abstract String form(Req r, Map<String, Object> g, String action);

	/** The move an answer request sends. */
	abstract String move(Req r);

	/** A move's score (0 for a failed or missing round) and how it went. */
	abstract int score(Req r, Map<String, Object> g, String move);

	abstract String desc(Req r, Map<String, Object> g, String move);

	/** Page <module>/insert/userid/{uid}/ruserid/{rid}: the challenge (one open one per pair) and the challenger's round. */
	public String insert(Req r) {
		String why = PKMessageApi.check(r.store, r.uid(), r.get("ruserid"));
		if (why != null)
			return Req.html(name, "<p>" + why + "</p>");
		Map<String, Object> g = null;
		for (Map<String, Object> o : r.store.findAll(module.toLowerCase(), "userid", r.uid()))
			if (o.get("ruserid").equals(r.get("ruserid")) && "".equals(o.get("situation")) && "".equals(o.get("play")))
				g = o;
		if (g == null)
			setup(r, g = PKMessageApi.create(r.store, module, r.uid(), r.get("ruserid"), ""));
		return round(r, g, "你向" + PKMessageApi.nick(r.store, g.get("ruserid")) + "发起了" + name + "PK，先完成你的一局：");
	}

	/** id, situation 0: refuses. Page <module>/reply/id/{id}/userid/{uid}: the opponent's round. */
	public Object reply(Req r) {
		if (r.get("situation") != null)
			return PKMessageApi.refuse(r, module);
		Map<String, Object> g = r.store.find(module.toLowerCase(), "id", r.get("id"));
		String why = PKMessageApi.open(g, r.uid());
		if (why != null)
			return Req.html(name, "<p>" + why + "</p>");
		return round(r, g, PKMessageApi.nick(r.store, g.get("userid")) + "向你发起了" + name + "PK，接招：");
	}

	/** Page <module>/answer/id/{id}/userid/{uid} with the move: the challenger's round is kept, the opponent's decides. */
	public String answer(Req r) {
		Map<String, Object> g = r.store.find(module.toLowerCase(), "id", r.get("id"));
		if (g != null && g.get("userid").equals(r.uid())) {
			if (!"".equals(g.get("situation")) || !"".equals(g.get("play")))
				return Req.html(name, "<p>你已经完成了这一局</p>");
			g.put("play", move(r));
			return Req.html(name, "<p>" + desc(r, g, move(r)) + "，等待" + PKMessageApi.nick(r.store, g.get("ruserid")) + "应战</p>");
		}
		String why = PKMessageApi.open(g, r.uid());
		if (why != null)
			return Req.html(name, "<p>" + why + "</p>");
		String play = (String) g.get("play"), rplay = move(r);
		g.put("rplay", rplay);
		PKMessageApi.decide(r.store, module, g, score(r, g, play), score(r, g, rplay), desc(r, g, play), desc(r, g, rplay));
		return PKMessageApi.page(r.store, module, g, r.uid());
	}

	private String round(Req r, Map<String, Object> g, String intro) {
		return Req.html(name, "<p>" + intro + "</p>"
				+ form(r, g, "/" + module + "/answer/id/" + g.get("id") + "/userid/" + r.uid()));
	}
}
