// Stand-in for the app's backend: module Member (users, table "member").
package server.api;

import server.Req;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemberApi {

	/** A member row as the app gets it: every field but the password. */
	public static Map<String, Object> user(Map<String, Object> row) {
		Map<String, Object> u = new LinkedHashMap<>(row);
		u.remove("password");
		return u;
	}

	/** userid -> that user's row in list; the sent lat/lng become the user's position. */
	public Map<String, Object> profile(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		if (row == null)
			return Req.fail("用户不存在");
		for (String k : new String[] { "lat", "lng" })
			if (r.get(k) != null)
				row.put(k, r.get(k));
		return Req.map("status", 1, "info", "", "list", Arrays.asList(user(row)));
	}
}
