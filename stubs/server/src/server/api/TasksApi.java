// Stand-in for the app's backend: module Tasks (a treasure hunt's tasks, table "tasks").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TasksApi {

	/** activity_id's tasks, paged: id, title (the clue) and image, which becomes the user's photo once found. */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : r.store.findAll("tasks", "activity_id", r.get("activity_id"))) {
			Map<String, Object> found = ActivitiesApi.record(r, r.uid(), t.get("id"));
			rows.add(Req.map("id", t.get("id"), "title", t.get("title"), "image", found == null ? t.get("image") : found.get("photo")));
		}
		return r.page(rows);
	}
}
