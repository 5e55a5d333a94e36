// Stand-in for the app's backend: module Questionnaire (surveys: the "ad" rows of module Questionnaire, questions in "paperquestion", answers in "paperanswer").
package server.api;

import server.Req;

import java.util.List;
import java.util.Map;

public class QuestionnaireApi extends TestPaperApi {
	{
		module = "Questionnaire";
	}

	/** Keeps the answers and shows how many chose each option. */
	@Override
	protected String result(Req r, List<Map<String, Object>> qs) {
		String paper = module + "/" + r.get("id");
		for (Map<String, Object> q : qs)
			r.store.table("paperanswer").add(Req.map("paper", paper, "uid", r.uid(), "no", q.get("no"), "option", r.get("q" + q.get("no"))));
		List<Map<String, Object>> all = r.store.findAll("paperanswer", "paper", paper);
		StringBuilder b = new StringBuilder("<p>感谢参与！</p>");
		for (Map<String, Object> q : qs) {
			b.append("<p>").append(q.get("question")).append("</p>");
			for (String o : q.get("options").toString().split("\\|")) {
				int n = 0;
				for (Map<String, Object> a : all)
					if (a.get("no").equals(q.get("no")) && a.get("option").equals(o.substring(0, 1)))
						n++;
				b.append(o).append("：").append(n).append("人<br/>");
			}
		}
		return b.toString();
	}
}
