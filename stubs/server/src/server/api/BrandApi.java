// Stand-in for the app's backend: module Brand (table "brand").
package server.api;

import server.Req;

import java.util.Map;

public class BrandApi {

	/** The brands, paged: id, title, image, hits, jump_url. */
	public Map<String, Object> index(Req r) {
		return r.page(r.store.table("brand"));
	}

	/** The brand's page; each view counts one hit. */
	public Object show(Req r) {
		Map<String, Object> b = r.store.find("brand", "id", r.get("id"));
		if (b == null)
			return Req.html("品牌", "<p>品牌不存在</p>");
		b.put("hits", String.valueOf(Integer.parseInt(b.get("hits").toString()) + 1));
		return Req.html(b.get("title"), "<h3>" + b.get("title") + "</h3><img src=\"/" + b.get("image") + "\" width=\"100%\"/>"
				+ "<p>" + b.get("content") + "</p><p>人气：" + b.get("hits") + "</p>");
	}
}
