// Stand-in for the app's backend: module City (table "city").
package server.api;

import server.Req;

import java.util.Map;

public class CityApi {

	/** All cities (ordered by firstletter in the seed), paged. */
	public Map<String, Object> index(Req r) {
		return r.page(r.store.table("city"));
	}

	/** The city whose "ip" prefix the client's address starts with. */
	public Map<String, Object> getCityByIp(Req r) {
		for (Map<String, Object> c : r.store.table("city")) {
			String ip = String.valueOf(c.get("ip"));
			if (!ip.isEmpty() && !"null".equals(ip) && r.ip.startsWith(ip))
				return Req.map("status", 1, "info", "", "city_name", c.get("cat_name"), "city_id", c.get("cat_id"));
		}
		return Req.fail("无法定位城市");
	}
}
