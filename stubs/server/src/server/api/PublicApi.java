// Stand-in for the app's backend: module Public (login, update check).
package server.api;

import server.Req;

import java.util.Arrays;
import java.util.Map;

public class PublicApi {

	/** username (account or phone) + password; the user row in list, its upgrade "1" asks for more info. */
	public Map<String, Object> checkLogin(Req r) {
		String name = r.get("username", "");
		Map<String, Object> row = r.store.find("member", "account", name);
		if (row == null && !name.isEmpty())
			row = r.store.find("member", "tel", name);
		if (row == null)
			return Req.fail("账号不存在");
		if (!String.valueOf(row.get("password")).equals(r.get("password")))
			return Req.fail("密码错误");
		r.session.put("uid", row.get("uid").toString());
		String info = "1".equals(row.get("upgrade")) ? "您的资料还不完善，请先完善资料" : "登录成功";
		return Req.map("status", 1, "info", info, "list", Arrays.asList(MemberApi.user(row)));
	}

	/** versionCode sent by the app against the newest row of table "version". */
	public Map<String, Object> checkUpdate(Req r) {
		Map<String, Object> newest = null;
		for (Map<String, Object> v : r.store.table("version"))
			if (newest == null || code(v) > code(newest))
				newest = v;
		if (newest != null && code(newest) > r.getInt("versionCode", 0))
			return Req.map("status", 1, "info", newest.get("info"), "versionName", newest.get("versionName"));
		return Req.fail("已是最新版本");
	}

	private static int code(Map<String, Object> version) {
		return Integer.parseInt(version.get("versionCode").toString());
	}
}
