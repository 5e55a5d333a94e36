// Stand-in for the app's backend: module Chatting (private messages, table "chatting").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChattingApi {

	/**
	 * The messages between userid and ruserid, paged from the newest (page 1 the latest listRows),
	 * oldest first within a page; isself "1" marks userid's own.
	 */
	public Map<String, Object> ls(Req r) {
		String me = r.uid(), other = r.get("ruserid");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> m : r.store.table("chatting")) {
			boolean mine = me.equals(m.get("senduid")) && other.equals(m.get("recvuid"));
			if (mine || other.equals(m.get("senduid")) && me.equals(m.get("recvuid")))
				rows.add(0, Req.map("id", m.get("id"), "content", m.get("content"), "isself", mine ? "1" : "0", "created", m.get("created")));
		}
		Map<String, Object> page = r.page(rows);
		Collections.reverse((List<?>) page.get("list"));
		return page;
	}

	/** userid sends content to ruserid. */
	public Map<String, Object> insert(Req r) {
		if (r.store.find("member", "uid", r.get("ruserid")) == null)
			return Req.fail("用户不存在");
		if (r.get("content", "").isEmpty())
			return Req.fail("内容不能为空");
		r.store.table("chatting").add(Req.map("id", String.valueOf(r.store.nextId("chatting")), "senduid", r.uid(),
				"recvuid", r.get("ruserid"), "content", r.get("content"), "created", CreditsLogApi.now()));
		return Req.ok("发送成功");
	}
}
