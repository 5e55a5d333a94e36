// Stand-in for the app's backend: module VoteOption (a vote's options, table "voteoption").
package server.api;

import server.Req;

import java.util.Map;

public class VoteOptionApi {

	/** vote_id -> its options (id, option, thumb), unpaged. */
	public Map<String, Object> ls(Req r) {
		return Req.map("status", 1, "list", r.store.findAll("voteoption", "vote_id", r.get("vote_id")));
	}
}
