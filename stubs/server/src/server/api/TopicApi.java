// Stand-in for the app's backend: module Topic (discussion topics, table "topic"; comments in CommentApi).
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.Arrays;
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

	/** The topic of id (id, name, description). */
	public Map<String, Object> ls(Req r) {
		Map<String, Object> t = r.store.find("topic", "id", r.get("id"));
		return t == null ? Req.fail("话题不存在")
				: r.page(Arrays.asList(Req.map("id", t.get("id"), "name", t.get("name"), "description", t.get("description"))));
	}
}
