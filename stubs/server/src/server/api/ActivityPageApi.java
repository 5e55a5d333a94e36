// Stand-in for the app's backend: module ActivityPage (home banners, table "activitypage").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityPageApi {
	protected String table = "activitypage";

	/** The banners, paged; url is made absolute, as the app opens it as given. */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : r.store.table(table)) {
			Map<String, Object> ad = new LinkedHashMap<>(row);
			ad.put("url", r.base() + row.get("url"));
			rows.add(ad);
		}
		return r.page(rows);
	}

	/** The banner's page (its url): title, image and text. */
	public Object show(Req r) {
		Map<String, Object> ad = r.store.find(table, "id", r.get("id"));
		if (ad == null)
			return Req.fail("活动不存在");
		return Req.html(ad.get("title"), "<h3>" + ad.get("title") + "</h3><img src=\"/" + ad.get("image") + "\" width=\"100%\"/>"
				+ "<p>" + ad.get("content") + "</p>");
	}
}
