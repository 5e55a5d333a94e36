// Stand-in for the app's backend: module Activities (treasure hunts: the "ad" rows of module Activities, their tasks in table "tasks", the photos found in "activitiesrecord").
package server.api;

import server.Req;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ActivitiesApi {

	public Map<String, Object> getSlides(Req r) {
		return AdApi.slides(r, "Activities", r.get("auto_id"));
	}

	/** The intro page: the hunt's clues and how many users found every treasure. */
	public Object show(Req r) {
		Map<String, Object> hunt = AdApi.task(r, "Activities", r.get("id"));
		if (hunt == null)
			return Req.fail("寻宝不存在");
		StringBuilder b = new StringBuilder("<ol>");
		for (Map<String, Object> t : r.store.findAll("tasks", "activity_id", r.get("id")))
			b.append("<li>").append(t.get("title")).append("</li>");
		Set<Object> users = new HashSet<>();
		for (Map<String, Object> f : r.store.findAll("activitiesrecord", "activity_id", r.get("id")))
			if (finished(r, f.get("uid"), r.get("id")))
				users.add(f.get("uid"));
		return AdApi.page(hunt, b + "</ol><p>已有" + users.size() + "人完成寻宝</p>");
	}

	/** The result page of userid: each task found or not. */
	public Object result(Req r) {
		Map<String, Object> hunt = AdApi.task(r, "Activities", r.get("id"));
		if (hunt == null)
			return Req.fail("寻宝不存在");
		StringBuilder b = new StringBuilder("<ul>");
		int n = 0;
		for (Map<String, Object> t : r.store.findAll("tasks", "activity_id", r.get("id"))) {
			b.append("<li>").append(t.get("title")).append(record(r, r.uid(), t.get("id")) == null ? "：未找到" : "：已找到").append("</li>");
			n++;
		}
		int found = found(r, r.uid(), r.get("id"));
		return AdApi.page(hunt, "<p>找到" + found + "/" + n + "个宝物" + (found == n ? "，恭喜完成寻宝！" : "") + "</p>" + b + "</ul>");
	}

	/** A task's photo: it must hold the QR code of the task's ad; finished "1" once every task of the hunt is found. */
	public Map<String, Object> uploadPhoto(Req r) throws IOException {
		Map<String, Object> task = r.store.find("tasks", "id", r.get("task_id"));
		byte[] photo = r.file("photo");
		if (task == null || !task.get("activity_id").equals(r.get("activity_id")))
			return Req.fail("任务不存在");
		if (photo == null || !task.get("qr").equals(AdvertApi.qr(photo)))
			return Req.fail("没有拍到宝物，请对准线索中的广告重拍");
		if (record(r, r.uid(), task.get("id")) == null)
			r.store.table("activitiesrecord").add(Req.map("uid", r.uid(), "activity_id", task.get("activity_id"), "task_id",
					task.get("id"), "photo", r.store.upload("treasure_" + r.uid() + "_" + task.get("id") + ".jpg", photo)));
		TasksRecordApi.add(r, "Activities", r.get("activity_id"));
		boolean all = finished(r, r.uid(), r.get("activity_id"));
		return Req.map("status", 1, "info", all ? "恭喜，宝物全部找到了！" : "找到宝物了！", "finished", all ? "1" : "0");
	}

	/** uid's record of a found task, or null. */
	static Map<String, Object> record(Req r, Object uid, Object taskId) {
		for (Map<String, Object> f : r.store.findAll("activitiesrecord", "uid", uid))
			if (f.get("task_id").equals(taskId))
				return f;
		return null;
	}

	/** Whether uid found every task of a hunt. */
	static boolean finished(Req r, Object uid, String id) {
		return found(r, uid, id) == r.store.findAll("tasks", "activity_id", id).size();
	}

	/** How many tasks of a hunt uid found. */
	static int found(Req r, Object uid, String id) {
		int n = 0;
		for (Map<String, Object> t : r.store.findAll("tasks", "activity_id", id))
			if (record(r, uid, t.get("id")) != null)
				n++;
		return n;
	}
}
