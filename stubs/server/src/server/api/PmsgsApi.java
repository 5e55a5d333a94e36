// Stand-in for the app's backend: module Pmsgs (a user's messages: System in table "pmsgs", Chatting from table "chatting").
package server.api;

import server.Req;
import server.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PmsgsApi {

	/**
	 * recvuid's messages of type, newest first: System ones (listing marks them read) or, for
	 * Chatting, the last message from each sender. Always with the unread counts system_msg and
	 * game_msg (games waiting for recvuid's reply).
	 */
	public Map<String, Object> index(Req r) {
		String uid = r.get("recvuid", "0");
		List<Map<String, Object>> rows = new ArrayList<>();
		if ("Chatting".equals(r.get("type"))) {
			Map<Object, Map<String, Object>> last = new LinkedHashMap<>();
			for (Map<String, Object> m : r.store.findAll("chatting", "recvuid", uid)) {
				last.remove(m.get("senduid"));
				last.put(m.get("senduid"), m);
			}
			for (Map<String, Object> m : last.values()) {
				Map<String, Object> sender = r.store.find("member", "uid", m.get("senduid"));
				rows.add(Req.map("type", "Chatting", "senduid", m.get("senduid"), "nickname", sender == null ? "" : sender.get("nickname"),
						"content", m.get("content"), "created", m.get("created")));
			}
		} else
			for (Map<String, Object> m : r.store.findAll("pmsgs", "recvuid", uid))
				if (m.get("type").equals(r.get("type")))
					rows.add(m);
		Collections.reverse(rows);
		Map<String, Object> page = r.page(rows);
		if (!"Chatting".equals(r.get("type")))
			for (Object m : (List<?>) page.get("list"))
				((Map<String, Object>) m).put("isread", "1");
		int game = 0;
		for (Map<String, Object> m : GameMsgApi.messages(r, uid))
			if ("2".equals(m.get("code")))
				game++;
		page.put("system_msg", String.valueOf(unread(r.store, uid)));
		page.put("game_msg", String.valueOf(game));
		return page;
	}

	/** uid's unread System messages. */
	static int unread(Store s, Object uid) {
		int n = 0;
		for (Map<String, Object> m : s.findAll("pmsgs", "recvuid", uid))
			if ("System".equals(m.get("type")) && "0".equals(m.get("isread")))
				n++;
		return n;
	}
}
