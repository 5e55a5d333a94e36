// Stand-in for the app's backend: module Vote (votes are the "ad" rows of module Vote; pages the WebViews load).
package server.api;

import server.Req;

import java.util.Map;

public class VoteApi {

	public Map<String, Object> getSlides(Req r) {
		return AdApi.slides(r, "Vote", r.get("auto_id"));
	}

	/** The intro page: the vote's text, its options and how many voted. */
	public Object show(Req r) {
		Map<String, Object> vote = AdApi.task(r, "Vote", r.get("id"));
		if (vote == null)
			return Req.fail("投票不存在");
		StringBuilder b = new StringBuilder("<ol>");
		for (Map<String, Object> o : r.store.findAll("voteoption", "vote_id", r.get("id")))
			b.append("<li>").append(o.get("option")).append("</li>");
		return AdApi.page(vote, b + "</ol><p>已有" + r.store.findAll("voterecord", "vote_id", r.get("id")).size() + "人投票</p>");
	}

	/** The result page: votes and share of each option. */
	public Object result(Req r) {
		Map<String, Object> vote = AdApi.task(r, "Vote", r.get("id"));
		if (vote == null)
			return Req.fail("投票不存在");
		int total = r.store.findAll("voterecord", "vote_id", r.get("id")).size();
		StringBuilder b = new StringBuilder("<p>共" + total + "票</p><ul>");
		for (Map<String, Object> o : r.store.findAll("voteoption", "vote_id", r.get("id"))) {
			int n = r.store.findAll("voterecord", "option_id", o.get("id")).size();
			b.append("<li>").append(o.get("option")).append("：").append(n).append("票（")
					.append(total == 0 ? 0 : n * 100 / total).append("%）</li>");
		}
		return AdApi.page(vote, b + "</ul>");
	}
}
