// Stand-in for the app's backend: module VoteRecord (the votes cast, table "voterecord").
package server.api;

import server.Req;

import java.util.Map;

public class VoteRecordApi {

	/** One vote per user per vote, for an option of that vote. */
	public Map<String, Object> insert(Req r) {
		String vote = r.get("vote_id");
		Map<String, Object> option = r.store.find("voteoption", "id", r.get("option_id"));
		if (option == null || !option.get("vote_id").equals(vote))
			return Req.fail("请选择本次投票的选项");
		for (Map<String, Object> v : r.store.findAll("voterecord", "vote_id", vote))
			if (v.get("uid").equals(r.uid()))
				return Req.fail("您已经投过票了，每人只能投一次");
		r.store.table("voterecord").add(Req.map("id", String.valueOf(r.store.nextId("voterecord")), "vote_id", vote,
				"option_id", option.get("id"), "uid", r.uid(), "created", TasksRecordApi.now()));
		TasksRecordApi.add(r, "Vote", vote);
		return Req.ok("您投给了「" + option.get("option") + "」，感谢参与！");
	}
}
