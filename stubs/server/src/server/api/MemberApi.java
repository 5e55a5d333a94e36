// Stand-in for the app's backend: module Member (users, table "member").
package server.api;

import server.Req;
import server.Store;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemberApi {

	/**
	 * A member row as the app gets it: every field but the password, with the counts worked out from
	 * the tables their screens list: follows, fans, dynamics, the games waiting for the member's reply
	 * (PKMessageApi.badges) and the unread messages of the messages screen (system and game).
	 */
	public static Map<String, Object> user(Store s, Map<String, Object> row) {
		Map<String, Object> u = new LinkedHashMap<>(row);
		u.remove("password");
		Object uid = row.get("uid");
		u.put("follow_count", String.valueOf(s.findAll("buddys", "uid", uid).size()));
		u.put("fans_count", String.valueOf(s.findAll("buddys", "buddyid", uid).size()));
		u.put("dynamic_count", String.valueOf(s.findAll("memberdynamic", "uid", uid).size()));
		u.put("message_msg", String.valueOf(PmsgsApi.unread(s, uid) + PKMessageApi.badges(s, uid, u)));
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
		return Req.map("status", 1, "info", "", "list", Arrays.asList(user(r.store, row)));
	}

	/** Check-in of userid: 10 beans, once a day (table "card": uid, day). */
	public Map<String, Object> card(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		if (row == null)
			return Req.fail("用户不存在");
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (Map<String, Object> c : r.store.findAll("card", "uid", r.uid()))
			if (day.equals(c.get("day")))
				return Req.fail("今天已经打过卡了，明天再来吧");
		r.store.table("card").add(Req.map("uid", r.uid(), "day", day));
		CreditsLogApi.change(r.store, row, 10, "打卡");
		return Req.ok("打卡成功，获得10个金豆");
	}

	/** Ends the session of userid. */
	public Map<String, Object> logout(Req r) {
		r.session.remove("uid");
		return Req.ok("注销成功");
	}

	/** Multipart file "photo" of userid (with its token) is stored and becomes the avatar, answered in avatar. */
	public Map<String, Object> uploadAvatar(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		if (row == null || !row.get("token").equals(r.get("token")))
			return Req.fail("登录已失效，请重新登录");
		if (r.file("photo") == null)
			return Req.fail("请选择图片");
		String avatar = r.store.upload("avatar_" + r.uid() + "_" + System.currentTimeMillis() + ".jpg", r.file("photo"));
		row.put("avatar", avatar);
		return Req.map("status", 1, "info", "头像上传成功", "avatar", avatar);
	}

	/** The member of token gets password, once oldpassword matches. */
	public Map<String, Object> changePwd(Req r) {
		Map<String, Object> row = r.store.find("member", "token", r.get("token"));
		if (row == null)
			return Req.fail("登录已失效，请重新登录");
		if (!row.get("password").equals(r.get("oldpassword")))
			return Req.fail("旧密码不正确");
		row.put("password", r.get("password"));
		return Req.ok("密码修改成功");
	}

	/** The session user's nickname and gender. */
	public Map<String, Object> update(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		if (row == null)
			return Req.fail("请先登录");
		if (r.get("nickname", "").isEmpty())
			return Req.fail("昵称不能为空");
		row.put("nickname", r.get("nickname"));
		row.put("gender", r.get("gender", row.get("gender").toString()));
		return Req.ok("资料修改成功");
	}

	private static final String[] ADDRESS = { "name", "phone", "postcode", "address" };

	/** userid's delivery address (name, phone, postcode, address) in list; an empty list when none is saved. */
	public Map<String, Object> address(Req r) {
		Map<String, Object> a = r.store.find("address", "uid", r.uid());
		return Req.map("status", 1, "info", "", "list", a == null ? Arrays.asList() : Arrays.asList(a));
	}

	/** Saves userid's delivery address (table "address"); every field is needed. */
	public Map<String, Object> saveAddress(Req r) {
		for (String k : ADDRESS)
			if (r.get(k, "").isEmpty())
				return Req.fail("请填写完整的收货地址");
		Map<String, Object> a = r.store.find("address", "uid", r.uid());
		if (a == null)
			r.store.table("address").add(a = Req.map("uid", r.uid()));
		for (String k : ADDRESS)
			a.put(k, r.get(k));
		return Req.ok("收货地址保存成功");
	}

	/** userid moves to city cityid; the prize pool beans (money) of the old city are cleared. */
	public Map<String, Object> city(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		Map<String, Object> c = r.store.find("city", "cat_id", r.get("cityid"));
		if (row == null)
			return Req.fail("用户不存在");
		if (c == null)
			return Req.fail("城市不存在");
		if (c.get("cat_id").equals(row.get("cityid")))
			return Req.fail("您已经在" + c.get("cat_name") + "了");
		row.put("cityid", c.get("cat_id"));
		row.put("city", c.get("cat_name"));
		row.put("money", "0");
		return Req.ok("已切换到" + c.get("cat_name"));
	}

	/** Registers phonenum (it is also the account) with password, once vercode (type 1) matches; logs it in. */
	public Map<String, Object> addSmsUser(Req r) {
		String tel = r.get("phonenum", "");
		if (r.store.find("member", "tel", tel) != null)
			return Req.fail("该手机号已被注册");
		if (r.get("password", "").isEmpty())
			return Req.fail("密码不能为空");
		if (!r.store.checkSms(tel, "1", r.get("vercode")))
			return Req.fail("验证码错误");
		int uid = r.store.nextId("member", "uid");
		Map<String, Object> row = Req.map("uid", "" + uid, "account", tel, "password", r.get("password"),
				"nickname", "闪拍用户" + uid, "avatar", "", "tel", tel, "city", "", "cityid", "", "gender", "-1",
				"credits", "0", "money", "0", "usn", "SP" + (10000 + uid), "token",
				Long.toHexString(System.nanoTime()), "upgrade", "0");
		r.store.table("member").add(row);
		r.session.put("uid", "" + uid);
		return Req.map("status", 1, "info", "注册成功", "list", Arrays.asList(user(r.store, row)));
	}

	/** A new password for the member of phonenum, once vercode (type 2) matches. */
	public Map<String, Object> findPwd(Req r) {
		String tel = r.get("phonenum", "");
		Map<String, Object> row = r.store.find("member", "tel", tel);
		if (row == null)
			return Req.fail("该手机号尚未注册");
		if (r.get("password", "").isEmpty())
			return Req.fail("新密码不能为空");
		if (!r.store.checkSms(tel, "2", r.get("vercode")))
			return Req.fail("验证码错误");
		row.put("password", r.get("password"));
		return Req.ok("密码已重置，请用新密码登录");
	}

	/** Binds phonenum to the member userid once vercode (type 3) matches; the account is then complete. */
	public Map<String, Object> upgradeUser(Req r) {
		String tel = r.get("phonenum", "");
		Map<String, Object> row = r.store.find("member", "uid", r.get("userid"));
		if (row == null)
			return Req.fail("用户不存在");
		if (r.store.find("member", "tel", tel) != null)
			return Req.fail("该手机号已被使用");
		if (!r.store.checkSms(tel, "3", r.get("vercode")))
			return Req.fail("验证码错误");
		row.put("tel", tel);
		row.put("upgrade", "0");
		return Req.map("status", 1, "info", "资料已完善，手机号绑定成功", "list", Arrays.asList(user(r.store, row)));
	}

	/** Prize pool ranking: every member by pool beans ("money"), most first: rank, nickname, money. */
	public Map<String, Object> poolls(Req r) {
		return r.page(pool(r));
	}

	private static java.util.List<Map<String, Object>> pool(Req r) {
		java.util.List<Map<String, Object>> rows = new java.util.ArrayList<>();
		for (Map<String, Object> m : r.store.table("member"))
			rows.add(Req.map("uid", m.get("uid"), "nickname", m.get("nickname"), "money", m.get("money")));
		rows.sort((a, b) -> Integer.parseInt(b.get("money").toString()) - Integer.parseInt(a.get("money").toString()));
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).put("rank", String.valueOf(i + 1));
		return rows;
	}

	/** userid's pool beans and rank. */
	public Map<String, Object> rank(Req r) {
		for (Map<String, Object> row : pool(r))
			if (row.get("uid").toString().equals(r.uid()))
				return Req.map("status", 1, "info", "", "list", Arrays.asList(Req.map("money", row.get("money"), "rank", row.get("rank"))));
		return Req.fail("用户不存在");
	}

	/** Moves userid's pool beans into their beans (credits). */
	public Map<String, Object> recover(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		int money = row == null ? 0 : Integer.parseInt(row.get("money").toString());
		if (money <= 0)
			return Req.fail("奖池里没有可收取的金豆");
		CreditsLogApi.change(r.store, row, money, "奖池收豆");
		row.put("money", "0");
		return Req.ok("成功收取" + money + "个金豆");
	}

	/** A completed share gives userid 5 beans. */
	public Map<String, Object> shareReward(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		if (row == null)
			return Req.fail("用户不存在");
		CreditsLogApi.change(r.store, row, 5, "分享奖励");
		return Req.ok("分享成功，奖励5个金豆");
	}

	/** Records the user's push device: devicetoken (the push client id) and platform. */
	public Map<String, Object> mydevice(Req r) {
		Map<String, Object> row = r.store.find("member", "uid", r.uid());
		if (row == null)
			return Req.fail("用户不存在");
		row.put("devicetoken", r.get("devicetoken", ""));
		row.put("platform", r.get("platform", ""));
		return Req.ok("设备已记录");
	}

	/** A member as another's list row: uid, nickname, avatar and the viewer's relation to them. */
	static Map<String, Object> row(server.Store s, String viewer, Map<String, Object> m) {
		return Req.map("uid", m.get("uid"), "nickname", m.get("nickname"), "avatar", m.get("avatar"),
				"relation", BuddysApi.relation(s, viewer, m.get("uid")));
	}

	/** Members near the session user (by the lat/lng of their last profile), nearest first; those with no position last. */
	public Map<String, Object> near(Req r) {
		Map<String, Object> me = r.store.find("member", "uid", r.uid());
		java.util.List<Map<String, Object>> others = new java.util.ArrayList<>(r.store.table("member"));
		others.remove(me);
		others.sort(java.util.Comparator.comparingDouble(m -> distance(me, m)));
		java.util.List<Map<String, Object>> rows = new java.util.ArrayList<>();
		for (Map<String, Object> m : others)
			rows.add(row(r.store, r.uid(), m));
		return r.page(rows);
	}

	private static double distance(Map<String, Object> a, Map<String, Object> b) {
		try {
			return Math.hypot(Double.parseDouble(a.get("lat").toString()) - Double.parseDouble(b.get("lat").toString()),
					Double.parseDouble(a.get("lng").toString()) - Double.parseDouble(b.get("lng").toString()));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}

	/** Search: the members (the session user aside) whose nickname holds nickname. */
	public Map<String, Object> index(Req r) {
		java.util.List<Map<String, Object>> rows = new java.util.ArrayList<>();
		String kw = r.get("nickname", "");
		for (Map<String, Object> m : r.store.table("member"))
			if (!kw.isEmpty() && !m.get("uid").equals(r.uid()) && m.get("nickname").toString().contains(kw))
				rows.add(row(r.store, r.uid(), m));
		return r.page(rows);
	}
}
