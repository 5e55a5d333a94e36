// Stand-in for the app's backend: module Feedback (table "feedback").
package server.api;

import server.Req;

import java.util.Map;

public class FeedbackApi {

	/** content, from the session user if any. */
	public Map<String, Object> insert(Req r) {
		String content = r.get("content", "").trim();
		if (content.isEmpty())
			return Req.fail("反馈内容不能为空");
		r.store.table("feedback").add(Req.map("id", String.valueOf(r.store.nextId("feedback")),
				"uid", String.valueOf(r.uid()), "content", content, "created", CreditsLogApi.now()));
		return Req.ok("感谢您的反馈，我们会尽快处理");
	}
}
