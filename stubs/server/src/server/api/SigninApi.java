// Stand-in for the app's backend: module Signin (sign-in walls: tasks are "ad" rows of module Signin, entries table "signin").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SigninApi {

	public Map<String, Object> getSlides(Req r) {
		return AdApi.slides(r, "Signin", r.get("auto_id"));
	}

	/** signin_id -> the wall, the latest entry first, with each member's avatar and nickname. */
	public Map<String, Object> result(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> s : r.store.findAll("signin", "signin_id", r.get("signin_id")))
			if ("1".equals(s.get("state"))) {
				Map<String, Object> m = r.store.find("member", "uid", s.get("uid"));
				rows.add(0, Req.map("id", s.get("id"), "picture", s.get("picture"), "avatar", m.get("avatar"),
						"nickname", m.get("nickname"), "content", s.get("content"), "created", s.get("created")));
			}
		return r.page(rows);
	}

	/** The photo (field photo) for task item_id: kept as an entry not yet on the wall, whose id is srid. */
	public Map<String, Object> uploadPhoto(Req r) {
		byte[] photo = r.file("photo");
		if (photo == null || photo.length == 0)
			return Req.fail("请上传照片");
		if (AdApi.task(r, "Signin", r.get("item_id")) == null)
			return Req.fail("签到活动不存在");
		String id = String.valueOf(r.store.nextId("signin"));
		r.store.table("signin").add(Req.map("id", id, "signin_id", r.get("item_id"), "uid", r.uid(), "content", "",
				"picture", r.store.upload("signin_" + id + ".jpg", photo), "state", "0", "created", ""));
		return Req.map("status", 1, "info", "照片上传成功", "srid", id);
	}

	/** The user's uploaded photo srid goes on the wall with content. */
	public Map<String, Object> insert(Req r) {
		Map<String, Object> s = r.store.find("signin", "id", r.get("srid"));
		if (s == null || !"0".equals(s.get("state")) || !s.get("uid").equals(r.uid()))
			return Req.fail("请先拍摄照片");
		if (r.get("content", "").trim().isEmpty())
			return Req.fail("请输入内容");
		s.put("content", r.get("content"));
		s.put("created", TasksRecordApi.now());
		s.put("state", "1");
		TasksRecordApi.add(r, "Signin", s.get("signin_id").toString());
		return Req.ok("签到成功");
	}
}
