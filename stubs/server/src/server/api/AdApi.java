// Stand-in for the app's backend: module Ad (the task list's hot tab, table "ad": one row per task of any module).
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdApi {

	/** Every task, paged; number is how many users took part, a scratch card's row tells its cost. */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> ad : r.store.table("ad"))
			rows.add(row(r, ad));
		return r.page(rows);
	}

	/** An ad row as the list gets it; a hunt's finished is "1" once the requesting user found all its tasks. */
	static Map<String, Object> row(Req r, Map<String, Object> ad) {
		Map<String, Object> row = new LinkedHashMap<>(ad);
		int n = 0;
		for (Map<String, Object> t : r.store.findAll("tasksrecord", "module", ad.get("module")))
			if (t.get("auto_id").equals(ad.get("auto_id")))
				n++;
		row.put("number", String.valueOf(n));
		if ("ScratchCard".equals(ad.get("module")))
			row.put("scrathcard_money", r.store.find("scratchcard", "id", ad.get("auto_id")).get("cost"));
		if ("Activities".equals(ad.get("module")))
			row.put("finished", ActivitiesApi.finished(r, r.uid(), ad.get("auto_id").toString()) ? "1" : "0");
		return row;
	}

	/** The ad row of a module's task, or null. */
	public static Map<String, Object> task(Req r, String module, String id) {
		for (Map<String, Object> ad : r.store.findAll("ad", "module", module))
			if (ad.get("auto_id").equals(id))
				return ad;
		return null;
	}

	/** The slides of a module's task (its row's "slides", split on |) as list[].image. */
	public static Map<String, Object> slides(Req r, String module, String id) {
		Map<String, Object> ad = task(r, module, id);
		if (ad == null)
			return Req.fail("任务不存在");
		List<Map<String, Object>> list = new ArrayList<>();
		for (String image : ad.get("slides").toString().split("\\|"))
			if (!image.isEmpty())
				list.add(Req.map("image", image));
		return Req.map("status", 1, "list", list);
	}

	/** A task's web page: title, the task's text and the given body. */
	public static String page(Map<String, Object> ad, String body) {
		return Req.html(ad.get("title"), "<h3>" + ad.get("title") + "</h3><p>" + ad.get("content") + "</p>" + body);
	}
}
