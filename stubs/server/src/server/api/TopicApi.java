// Stand-in for the app's backend: module Topic (discussion topics, table "topic"; comments in CommentApi).
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicApi {

	/** auto_id's slides: one row (image) per picture of the topic's slides. */
	public Map<String, Object> getSlides(Req r) {
		Map<String, Object> t = r.store.find("topic", "id", r.get("auto_id"));
		List<Map<String, Object>> rows = new ArrayList<>();
		if (t != null)
			for (String image : t.get("slides").toString().split(","))
				rows.add(Req.map("image", image));
		return Req.map("status", 1, "info", "", "list", rows);
	}

	/** The topics (id, name, description, comments), or the one of id. */
	public Map<String, Object> ls(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : r.store.table("topic"))
			if (r.get("id") == null || t.get("id").equals(r.get("id")))
				rows.add(Req.map("id", t.get("id"), "name", t.get("name"), "description", t.get("description"),
						"comments", String.valueOf(r.store.findAll("comment", "item_id", t.get("id")).size())));
		return rows.isEmpty() ? Req.fail("话题不存在") : r.page(rows);
	}
}
