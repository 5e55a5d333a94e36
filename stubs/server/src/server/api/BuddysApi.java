// Stand-in for the app's backend: module Buddys (follows, table "buddys": uid follows buddyid).
package server.api;

import server.Req;
import server.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuddysApi {

	/** "0" none, "1" me follows other, "2" other follows me, "3" both. */
	public static String relation(Store s, String me, Object other) {
		return String.valueOf((follows(s, me, other) ? 1 : 0) + (follows(s, other, me) ? 2 : 0));
	}

	static boolean follows(Store s, Object uid, Object buddyid) {
		for (Map<String, Object> b : s.findAll("buddys", "uid", uid))
			if (String.valueOf(b.get("buddyid")).equals(String.valueOf(buddyid)))
				return true;
		return false;
	}

	/** The session user's follows: uid, nickname, avatar, relation. */
	public Map<String, Object> getMyFollow(Req r) {
		return members(r, "uid", "buddyid");
	}

	/** The session user's fans. */
	public Map<String, Object> getMyFans(Req r) {
		return members(r, "buddyid", "uid");
	}

	private Map<String, Object> members(Req r, String mine, String theirs) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> b : r.store.findAll("buddys", mine, r.uid())) {
			Map<String, Object> m = r.store.find("member", "uid", b.get(theirs));
			if (m != null)
				rows.add(Req.map("uid", m.get("uid"), "nickname", m.get("nickname"), "avatar", m.get("avatar"),
						"relation", relation(r.store, r.uid(), m.get("uid"))));
		}
		return r.page(rows);
	}

	/** The session user follows buddyid, or unfollows when already following: action "add" or "rm". */
	public Map<String, Object> insert(Req r) {
		Map<String, Object> buddy = r.store.find("member", "uid", r.get("buddyid"));
		if (r.store.find("member", "uid", r.uid()) == null)
			return Req.fail("请先登录");
		if (buddy == null)
			return Req.fail("用户不存在");
		if (r.uid().equals(r.get("buddyid")))
			return Req.fail("不能关注自己");
		List<Map<String, Object>> rows = r.store.table("buddys");
		String action = "add";
		if (follows(r.store, r.uid(), r.get("buddyid"))) {
			rows.removeIf(b -> r.uid().equals(String.valueOf(b.get("uid"))) && r.get("buddyid").equals(String.valueOf(b.get("buddyid"))));
			action = "rm";
		} else {
			rows.add(Req.map("id", String.valueOf(r.store.nextId("buddys")), "uid", r.uid(), "buddyid", r.get("buddyid"), "remark", ""));
			MemberDynamicApi.add(r.store, r.uid(), "关注", "关注了 " + buddy.get("nickname"));
		}
		return Req.map("status", 1, "info", "add".equals(action) ? "关注成功" : "已取消关注", "action", action);
	}

	/** userid's remark for the member buddyid, whom userid follows. */
	public Map<String, Object> update(Req r) {
		for (Map<String, Object> b : r.store.findAll("buddys", "uid", r.uid()))
			if (String.valueOf(b.get("buddyid")).equals(r.get("buddyid"))) {
				if (r.get("remark", "").isEmpty())
					return Req.fail("请输入备注");
				b.put("remark", r.get("remark"));
				return Req.ok("备注已保存");
			}
		return Req.fail("关注后才能备注");
	}
}
