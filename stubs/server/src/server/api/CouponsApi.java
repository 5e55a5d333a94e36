// Stand-in for the app's backend: module Coupons (table "coupons", claims in "couponclaim").
package server.api;

import server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CouponsApi {

	/** The city's coupons with their distance from lat/lng, ordered by _order (clicks or distance), paged. */
	public Map<String, Object> index(Req r) {
		double lat = num(r.get("lat")), lng = num(r.get("lng"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : r.store.findAll("coupons", "city", r.get("city"))) {
			Map<String, Object> row = new LinkedHashMap<>(c);
			double km = km(lat, lng, num(c.get("lat")), num(c.get("lng")));
			row.put("distance", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
			row.put("km", km);
			rows.add(row);
		}
		rows.sort("distance".equals(r.get("_order")) ? Comparator.comparingDouble(c -> (Double) c.get("km"))
				: Comparator.comparingDouble(c -> -num(c.get("clicks"))));
		for (Map<String, Object> row : rows)
			row.remove("km");
		return r.page(rows);
	}

	/** Claims coupon coupons_id for phonenum; the coupon code goes to the phone (printed, as SMS), once per phone. */
	public Map<String, Object> insert(Req r) {
		Map<String, Object> c = r.store.find("coupons", "cid", r.get("coupons_id"));
		if (c == null)
			return Req.fail("优惠券不存在");
		for (Map<String, Object> claim : r.store.findAll("couponclaim", "coupons_id", c.get("cid")))
			if (claim.get("phonenum").equals(r.get("phonenum")))
				return Req.fail("该手机号已领取过此优惠券");
		int id = r.store.nextId("couponclaim");
		String sn = c.get("cid") + String.format("%05d", id);
		r.store.table("couponclaim").add(Req.map("id", String.valueOf(id), "coupons_id", c.get("cid"),
				"phonenum", r.get("phonenum"), "sn", sn, "created", CreditsLogApi.now()));
		System.out.println("SMS to " + r.get("phonenum") + ": " + c.get("title") + " 优惠码 " + sn);
		return Req.ok("领取成功，优惠码已发送到手机" + r.get("phonenum"));
	}

	private static double num(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
