// Stand-in for the app's backend: module Game (the slides of a task game, Puzzle or GuessPic, by its id).
package server.api;

import server.Req;

import java.util.Map;

public class GameApi {

	public Map<String, Object> getSlides(Req r) {
		String id = r.get("auto_id");
		return AdApi.slides(r, AdApi.task(r, "Puzzle", id) != null ? "Puzzle" : "GuessPic", id);
	}
}
