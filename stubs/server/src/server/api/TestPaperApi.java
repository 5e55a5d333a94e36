// Stand-in for the app's backend: module TestPaper (quizzes: the "ad" rows of module TestPaper, their questions in table "paperquestion").
package server.api;

import server.Req;

import java.util.List;
import java.util.Map;

public class TestPaperApi {
	protected String module = "TestPaper";

	public Map<String, Object> getSlides(Req r) {
		return AdApi.slides(r, module, r.get("auto_id"));
	}

	/** The intro page: how many questions and how many took part. */
	public Object info(Req r) {
		Map<String, Object> paper = AdApi.task(r, module, r.get("id"));
		if (paper == null)
			return Req.fail("任务不存在");
		return AdApi.page(paper, "<p>共" + questions(r).size() + "题，已有" + AdApi.row(r, paper).get("number") + "人参与</p>");
	}

	/** The questions as a form (q<no> = option letter); sent back (submit) with every one answered, the result. */
	public Object play(Req r) {
		Map<String, Object> paper = AdApi.task(r, module, r.get("id"));
		if (paper == null)
			return Req.fail("任务不存在");
		List<Map<String, Object>> qs = questions(r);
		StringBuilder b = new StringBuilder("<form>");
		Object missing = null;
		for (Map<String, Object> q : qs) {
			if (r.get("q" + q.get("no")) == null && missing == null)
				missing = q.get("no");
			b.append("<p>").append(q.get("no")).append(". ").append(q.get("question")).append("</p>");
			for (String o : q.get("options").toString().split("\\|"))
				b.append("<label><input type=\"radio\" name=\"q").append(q.get("no")).append("\" value=\"").append(o.charAt(0))
						.append("\"/>").append(o).append("</label><br/>");
		}
		if (r.get("submit") == null)
			return AdApi.page(paper, b + "<input type=\"submit\" name=\"submit\" value=\"提交\"/></form>");
		if (missing != null)
			return AdApi.page(paper, "<p>第" + missing + "题还没有作答</p>" + b + "<input type=\"submit\" name=\"submit\" value=\"提交\"/></form>");
		TasksRecordApi.add(r, module, r.get("id"));
		return AdApi.page(paper, result(r, qs));
	}

	/** The score: the answers equal to each question's answer. */
	protected String result(Req r, List<Map<String, Object>> qs) {
		int right = 0;
		for (Map<String, Object> q : qs)
			if (q.get("answer").equals(r.get("q" + q.get("no"))))
				right++;
		return "<p>答对" + right + "/" + qs.size() + "题，得" + right * 100 / qs.size() + "分</p>";
	}

	List<Map<String, Object>> questions(Req r) {
		return r.store.findAll("paperquestion", "paper", module + "/" + r.get("id"));
	}
}
