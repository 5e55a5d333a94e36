// Stand-in for the app's backend: module TasksRecord (the tasks a user took part in, table "tasksrecord").
package server.api;

import server.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TasksRecordApi {

	/** do=partake: the user's tasks as ad rows, the latest first, paged. */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> t : r.store.findAll("tasksrecord", "uid", r.uid())) {
			Map<String, Object> ad = AdApi.task(r, t.get("module").toString(), t.get("auto_id").toString());
			if (ad != null)
				rows.add(0, AdApi.row(r, ad));
		}
		return r.page(rows);
	}

	/** Notes that the request's user took part in a module's task (once per task). */
	public static void add(Req r, String module, String id) {
		for (Map<String, Object> t : r.store.findAll("tasksrecord", "uid", r.uid()))
			if (t.get("module").equals(module) && t.get("auto_id").equals(id))
				return;
		r.store.table("tasksrecord").add(Req.map("uid", r.uid(), "module", module, "auto_id", id));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
