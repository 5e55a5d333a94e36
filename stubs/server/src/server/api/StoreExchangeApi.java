// Stand-in for the app's backend: module StoreExchange (exchanges of mall items, table "storeexchange").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreExchangeApi {

	/**
	 * The session user's exchanges, newest first. A row (uid, store_id, title, image, create_time,
	 * exchanged "1" once handed over) goes out with id = store_id, the item the app opens.
	 */
	public Map<String, Object> myls(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> e : r.store.findAll("storeexchange", "uid", r.uid())) {
			Map<String, Object> row = new LinkedHashMap<>(e);
			row.put("id", e.get("store_id"));
			rows.add(row);
		}
		Collections.reverse(rows);
		return r.page(rows);
	}

	/** The session user pays item store_id's credits from their beans (credits); too few beans refuse it. */
	public Map<String, Object> exchange(Req r) {
		Map<String, Object> user = r.store.find("member", "uid", r.uid());
		Map<String, Object> item = r.store.find("store", "id", r.get("store_id"));
		if (user == null)
			return Req.fail("请先登录");
		if (item == null)
			return Req.fail("商品不存在");
		int beans = Integer.parseInt(user.get("credits").toString()), price = Integer.parseInt(item.get("credits").toString());
		if (beans < price)
			return Req.fail("金豆不足：兑换需要" + price + "金豆，您只有" + beans + "金豆");
		r.store.table("storeexchange").add(Req.map("id", String.valueOf(r.store.nextId("storeexchange")), "uid", r.uid(),
				"store_id", item.get("id"), "title", item.get("title"), "image", item.get("image"), "create_time", CreditsLogApi.now(), "exchanged", "0"));
		int left = CreditsLogApi.change(r.store, user, -price, "兑换" + item.get("title"));
		return Req.ok("您已用" + price + "金豆兑换“" + item.get("title") + "”，剩余" + left + "金豆");
	}
}
