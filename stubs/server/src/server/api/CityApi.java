// Stand-in for the app's backend: module City (table "city").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CityApi {

	/** Every city, ordered by first letter, whatever p and listRows say (the city list loads one page only). */
	public Map<String, Object> index(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>(r.store.table("city"));
		rows.sort(Comparator.comparing(c -> String.valueOf(c.get("firstletter"))));
		return Req.map("status", 1, "list", rows, "p", 1, "listRows", rows.size(), "count", rows.size());
	}

	/** The city whose "ip" prefix the client's address starts with. */
	public Map<String, Object> getCityByIp(Req r) {
		for (Map<String, Object> c : r.store.table("city")) {
			String ip = String.valueOf(c.get("ip"));
			if (!ip.isEmpty() && !"null".equals(ip) && r.ip.startsWith(ip))
				return Req.map("status", 1, "info", "", "city_name", c.get("cat_name"));
		}
		return Req.fail("无法定位城市");
	}
}
