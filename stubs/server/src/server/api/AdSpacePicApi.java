// Stand-in for the app's backend: module AdSpacePic (the PK hub's ad space, table "adspacepic").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdSpacePicApi {

	/** The ads (title, image, url); url is made absolute, as the app opens it as given. */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : r.store.table("adspacepic")) {
			Map<String, Object> ad = new LinkedHashMap<>(row);
			ad.put("url", r.base() + row.get("url"));
			rows.add(ad);
		}
		return r.page(rows);
	}

	/** An ad's page. */
	public String show(Req r) {
		Map<String, Object> ad = r.store.find("adspacepic", "id", r.get("id"));
		return ad == null ? Req.html("广告", "<p>广告不存在</p>") : Req.html((String) ad.get("title"), "<h3>"
				+ ad.get("title") + "</h3><img src=\"/" + ad.get("image") + "\" width=\"100%\"/><p>" + ad.get("content") + "</p>");
	}
}
