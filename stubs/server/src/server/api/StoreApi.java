// Stand-in for the app's backend: module Store (the bean mall's items, table "store").
package server.api;

import server.Req;

import java.util.Map;

public class StoreApi {

	/** The items, paged: id, title, image, credits (the price in beans). */
	public Map<String, Object> index(Req r) {
		return r.page(r.store.table("store"));
	}

	/** The item's page (any ukey). */
	public Object show(Req r) {
		Map<String, Object> s = r.store.find("store", "id", r.get("id"));
		if (s == null)
			return Req.html("商品", "<p>商品不存在</p>");
		return Req.html(s.get("title"), "<h3>" + s.get("title") + "</h3><img src=\"/" + s.get("image") + "\" width=\"100%\"/>"
				+ "<p>兑换需要：" + s.get("credits") + "金豆</p><p>" + s.get("content") + "</p>");
	}
}
