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
		row.put("devicetoken", r.get("devicetoken", ""));
		row.put("platform", r.get("platform", ""));
		String info = "1".equals(row.get("upgrade")) ? "您的资料还不完善，请先完善资料" : "登录成功";
		return Req.map("status", 1, "info", info, "list", Arrays.asList(MemberApi.user(r.store, row)));
	}

	/** versionCode sent by the app against the newest row of table "version". */
	public Map<String, Object> checkUpdate(Req r) {
		Map<String, Object> newest = null;
		for (Map<String, Object> v : r.store.table("version"))
			if (newest == null || code(v) > code(newest))
				newest = v;
		if (newest != null && code(newest) > r.getInt("versionCode", 0))
			return Req.ok(newest.get("info").toString());
		return Req.fail("已是最新版本");
	}

	private static int code(Map<String, Object> version) {
		return Integer.parseInt(version.get("versionCode").toString());
	}

	/** An HTML page of table "page" (name, title, content). */
	private static String page(Req r, String name, String extra) {
		Map<String, Object> p = r.store.find("page", "name", name);
		String title = p == null ? "页面不存在" : p.get("title").toString();
		return Req.html(title, "<h3>" + title + "</h3>" + (p == null ? "" : p.get("content")) + extra);
	}

	public String agreement(Req r) {
		return page(r, "agreement", "");
	}

	public String help(Req r) {
		return page(r, "help", "");
	}

	/** The about text with the newest version. */
	public String about(Req r) {
		int newest = 0;
		String name = "";
		for (Map<String, Object> v : r.store.table("version"))
			if (code(v) > newest) {
				newest = code(v);
				name = v.get("versionName").toString();
			}
		return page(r, "about", "<p>最新版本：" + name + "</p>");
	}

	/** phonenum + type (1 register, 2 find password, 3 bind to an account): the code goes to the SMS log. */
	public Map<String, Object> getVerifyCode(Req r) {
		String tel = r.get("phonenum", ""), type = r.get("type", "");
		boolean used = r.store.find("member", "tel", tel) != null;
		if ("2".equals(type) ? !used : used)
			return Req.fail("2".equals(type) ? "该手机号尚未注册" : "该手机号已被使用");
		r.store.sendSms(tel, type);
		return Req.ok("验证码已发送至" + tel + "，请注意查收");
	}

	/** The PK rules page, with how many games of each kind were played. */
	public String pkinfo(Req r) {
		String extra = "<p>累计PK：";
		for (int i = 0; i < GameMsgApi.MODULES.length; i++)
			extra += GameMsgApi.NAMES[i] + r.store.table(GameMsgApi.MODULES[i].toLowerCase()).size() + "场 ";
		return page(r, "pkinfo", extra + "</p>");
	}
}
