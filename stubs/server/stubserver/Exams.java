// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Exam area: papers, questions with options and answers, answer details, attempt counts, saved results
// and the ranking.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class Exams {
    static void register(BackendServer s, Store st) {
        s.on("getPaperList", false, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : st.where("papers", o -> o.optString("type").equals(q.s("type")) && o.optString("typeId").equals(q.s("typeId")))) {
                JSONObject o = pick(p, "paperId", "paperName", "completeTime", "standardScore", "qualifiedScore", "paperDescribe", "paperNum");
                set(o, "questionNumber", String.valueOf(st.where("questions", "paperId", p.optString("paperId")).size()));
                rows.add(o);
            }
            return all("paperArray", rows);
        });
        s.on("getQuestionsList", false, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject qu : st.where("questions", "paperId", q.s("paperId"))) {
                JSONObject o = pick(qu, "questionType", "questionId", "questionName", "questionScore");
                JSONArray options = new JSONArray();
                for (JSONObject op : list(qu.optJSONArray("options"))) options.put(pick(op, "optionId", "optionInfo"));
                set(o, "optionsArray", options);
                set(o, "answerArray", answers(qu));
                rows.add(o);
            }
            return all("questionArray", rows);
        });
        s.on("getAnswerInfo", false, q -> {
            JSONObject qu = st.find("questions", "questionId", q.s("questionId"));
            if (qu == null) return fail();
            return result(obj("answerDec", qu.optString("answerDec"), "answerArray", answers(qu)));
        });
        s.on("getPaperNumById", true, q -> set(ok(), "donePaperNum", String.valueOf(
                st.where("examResults", r -> r.optString("userId").equals(q.s("userId")) && r.optString("paperId").equals(q.s("paperId"))).size())));
        s.on("sendSaveResult", true, q -> {
            if (st.user(q.s("userId")) == null || st.find("papers", "paperId", q.s("paperId")) == null) return fail();
            st.add("examResults", obj("resultId", st.id("er"), "userId", q.s("userId"), "paperId", q.s("paperId"),
                    "allScore", q.s("allScore"), "costTime", q.s("costTime"), "planId", q.s("planId"),
                    "options", q.s("options"), "customerId", q.s("customerId"), "time", now()));
            Accounts.addIntegral(st, q.s("userId"), "完成考试", 3);
            return ok();
        });
        s.on("getHeroesList", true, q -> {
            // Each user's average score on the paper, best first.
            Map<String, double[]> sums = new LinkedHashMap<>();
            for (JSONObject r : st.where("examResults", "paperId", q.s("paperId"))) {
                double[] a = sums.computeIfAbsent(r.optString("userId"), k -> new double[2]);
                a[0] += r.optDouble("allScore", 0);
                a[1]++;
            }
            if (sums.isEmpty()) return fail();
            List<String> users = new ArrayList<>(sums.keySet());
            users.sort((a, b) -> Double.compare(sums.get(b)[0] / sums.get(b)[1], sums.get(a)[0] / sums.get(a)[1]));
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                rows.add(obj("userName", st.userName(users.get(i)), "userPhoto", st.userPhoto(users.get(i)), "userRanking", String.valueOf(i + 1)));
            }
            double[] mine = sums.get(q.s("userId"));
            JSONObject out = page("rankingArray", rows, q.page());
            if (!"100".equals(out.optString("status"))) return out;
            JSONObject res = out.getJSONObject("result");
            set(res, "averageScore", mine == null ? "" : String.valueOf(Math.round(mine[0] / mine[1])));
            set(res, "myRanking", mine == null ? "" : String.valueOf(users.indexOf(q.s("userId")) + 1));
            return out;
        });
    }

    static JSONArray answers(JSONObject question) {
        JSONArray a = new JSONArray();
        for (JSONObject op : list(question.optJSONArray("options"))) {
            if ("1".equals(op.optString("right"))) a.put(obj("answerInfo", op.optString("optionInfo")));
        }
        return a;
    }
}
