// Stand-in for the app's backend: module ScratchCard (cards in table "scratchcard", plays in "scratchrecord").
package server.api;

import server.Req;

import java.util.Map;

public class ScratchCardApi {

	public Map<String, Object> getSlides(Req r) {
		return AdApi.slides(r, "ScratchCard", r.get("scratch_id"));
	}

	/** The intro page: the card's text, cost, prize and odds. */
	public Object show(Req r) {
		Map<String, Object> ad = AdApi.task(r, "ScratchCard", r.get("id"));
		Map<String, Object> card = r.store.find("scratchcard", "id", r.get("id"));
		if (ad == null || card == null)
			return Req.fail("刮刮卡不存在");
		return AdApi.page(ad, "<p>每次消耗金豆" + card.get("cost") + "个，中奖得金豆" + card.get("prize") + "个，中奖率"
				+ card.get("odds") + "%</p>");
	}

	/**
	 * One play of card game_id: its cost in beans (credits) is taken, too few refuse it. Of a user's
	 * plays of a card, odds percent win, spread evenly: the n-th wins when n*odds/100 passes a whole
	 * number. A win adds the card's prize. The bean log shows the cost and the win.
	 */
	public Map<String, Object> play2(Req r) {
		Map<String, Object> card = r.store.find("scratchcard", "id", r.get("game_id"));
		Map<String, Object> user = r.store.find("member", "uid", r.uid());
		if (card == null || user == null)
			return Req.fail("刮刮卡不存在");
		int cost = Integer.parseInt(card.get("cost").toString());
		if (Integer.parseInt(user.get("credits").toString()) < cost)
			return Req.fail("金豆不足，需要" + cost + "个金豆");
		int n = 1, odds = Integer.parseInt(card.get("odds").toString());
		for (Map<String, Object> p : r.store.findAll("scratchrecord", "uid", r.uid()))
			if (p.get("card_id").equals(card.get("id")))
				n++;
		boolean win = n * odds / 100 > (n - 1) * odds / 100;
		CreditsLogApi.change(r.store, user, -cost, "刮刮卡");
		if (win)
			CreditsLogApi.change(r.store, user, Integer.parseInt(card.get("prize").toString()), "刮刮卡中奖");
		r.store.table("scratchrecord").add(Req.map("uid", r.uid(), "card_id", card.get("id"), "win", win ? "1" : "0",
				"created", TasksRecordApi.now()));
		TasksRecordApi.add(r, "ScratchCard", card.get("id").toString());
		return Req.map("status", 1, "info", win ? "恭喜中奖，获得金豆" + card.get("prize") + "个" : "谢谢参与",
				"image", card.get("image"), "win", win ? "1" : "0");
	}
}
