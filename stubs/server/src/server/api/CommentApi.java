// Stand-in for the app's backend: module Comment (comments on topics, table "comment").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentApi {

	/** item_id's comments, newest first: avatar, nickname, content, created. */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : r.store.findAll("comment", "item_id", r.get("item_id"))) {
			Map<String, Object> m = r.store.find("member", "uid", c.get("uid"));
			rows.add(0, Req.map("id", c.get("id"), "avatar", m.get("avatar"), "nickname", m.get("nickname"),
					"content", c.get("content"), "created", c.get("created")));
		}
		return r.page(rows);
	}

	/** userid comments content on topic item_id. */
	public Map<String, Object> insert(Req r) {
		Map<String, Object> t = r.store.find("topic", "id", r.get("item_id"));
		if (r.store.find("member", "uid", r.uid()) == null)
			return Req.fail("请先登录");
		if (t == null)
			return Req.fail("话题不存在");
		if (r.get("content", "").trim().isEmpty())
			return Req.fail("请输入评论内容");
		r.store.table("comment").add(Req.map("id", String.valueOf(r.store.nextId("comment")), "item_id", t.get("id"),
				"uid", r.uid(), "content", r.get("content").trim(),
				"created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
		MemberDynamicApi.add(r.store, r.uid(), "话题", "评论了话题“" + t.get("name") + "”");
		TasksRecordApi.add(r, "Topic", t.get("id").toString());
		return Req.ok("评论成功");
	}
}
