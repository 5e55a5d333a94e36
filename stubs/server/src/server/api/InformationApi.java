// Stand-in for the app's backend: module Information (news articles: the "ad" rows of module Information).
package server.api;

import server.Req;

import java.util.Map;

public class InformationApi {

	/** The article page. */
	public Object show(Req r) {
		Map<String, Object> info = AdApi.task(r, "Information", r.get("id"));
		return info == null ? Req.fail("资讯不存在") : AdApi.page(info, "");
	}
}
