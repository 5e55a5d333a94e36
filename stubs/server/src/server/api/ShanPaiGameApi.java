// Stand-in for the app's backend: module ShanPaiGame (the game page of an ad found by 闪拍).
package server.api;

import server.Req;

import java.util.Map;

public class ShanPaiGameApi {

	/** The game (module, id) of the ad that carries it, for the player userid: that module's own play page. */
	public Object play(Req r) {
		Map<String, Object> ad = null;
		for (Map<String, Object> a : r.store.findAll("advert", "module", r.get("module")))
			if (String.valueOf(a.get("game_id")).equals(r.get("id")))
				ad = a;
		Map<String, Object> user = r.store.find("member", "uid", r.uid());
		if (ad == null || user == null)
			return Req.html("游戏", "游戏不存在");
		return "Puzzle".equals(r.get("module")) ? new PuzzleApi().play(r) : new GuessPicApi().play(r);
	}
}
