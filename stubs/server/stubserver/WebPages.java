// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// The web pages the app opens directly (API.md §7): study plan (with the jsObj bridge calls), sign-in
// result and history, vote detail, inspection list, charts, excellent users, shared files, news content
// and shared courseware. Plain small HTML computed from the state.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

final class WebPages {
    static String page(Store st, String path, Map<String, String> q) {
        String uid = q.getOrDefault("userID", "");
        switch (path) {
            case "h5/h5_studyPlan.action": {
                JSONObject plan = st.find("plans", "planId", q.getOrDefault("classID", ""));
                if (plan == null) return html("学习计划", "<p>没有这个学习计划</p>");
                StringBuilder b = new StringBuilder("<p>" + esc(plan.optString("planDescribe")) + "</p><ul>");
                for (JSONObject cw : Courses.planCoursewares(st, plan)) {
                    JSONObject c = st.find("courses", "courseId", cw.optString("courseId"));
                    boolean done = Courses.complete(st, cw, uid);
                    b.append("<li><a href=\"javascript:jsObj.courseware('1','").append(esc(cw.optString("coursewareId"))).append("','")
                            .append(esc(c == null ? "" : c.optString("coursePhoto"))).append("')\">").append(esc(cw.optString("coursewareName")))
                            .append("</a> ").append(done ? "已完成" : "未完成").append("</li>");
                }
                b.append("</ul>");
                if (!plan.optString("paperId").isEmpty()) {
                    b.append("<p><a href=\"javascript:jsObj.userExam('").append(esc(plan.optString("planId"))).append("','")
                            .append(esc(plan.optString("paperId"))).append("')\">参加考试</a></p>");
                }
                b.append("<p><a href=\"javascript:jsObj.sharePlanLearning('").append(esc(plan.optString("planId"))).append("')\">分享计划</a></p>");
                return html(plan.optString("planName"), b.toString());
            }
            case "h5/h5_showSignUp.action": {
                JSONObject a = st.find("activities", "activityId", q.getOrDefault("promotionID", ""));
                String flag = q.getOrDefault("flag", "");
                String text = "100".equals(flag) ? "签到成功" : "300".equals(flag) ? "您已经签到过了" : "签到失败";
                return html("签到结果", "<p>" + text + "</p><p>" + esc(a == null ? "" : a.optString("activityTitle")) + "</p>");
            }
            case "h5/h5_activehistory.action": {
                StringBuilder b = new StringBuilder("<ul>");
                for (JSONObject s : Store.newestFirst(st.where("signins", "userId", uid), "time")) {
                    JSONObject a = st.find("activities", "activityId", s.optString("activityId"));
                    b.append("<li>").append(esc(a == null ? s.optString("activityId") : a.optString("activityTitle")))
                            .append(" ").append(esc(s.optString("time"))).append("</li>");
                }
                return html("签到历史", b.append("</ul>").toString());
            }
            case "h5/h5_showVoteDetail.action": {
                JSONObject a = st.find("activities", "activityId", q.getOrDefault("promotionID", ""));
                if (a == null) return html("投票详情", "<p>没有这个投票</p>");
                return html(a.optString("activityTitle"), "<p>" + esc(a.optString("activityContent")) + "</p><p>截止：" + esc(a.optString("endTime")) + "</p>");
            }
            case "h5/h5_getInspectionList.action": {
                JSONObject u = st.user(uid);
                StringBuilder b = new StringBuilder("<ul>");
                for (JSONObject n : st.where("notices", "partyId", u == null ? "" : u.optString("partyId"))) {
                    b.append("<li>").append(esc(n.optString("noticeTitle"))).append(" ").append(esc(n.optString("noticeTime"))).append("</li>");
                }
                return html("督查督办", b.append("</ul>").toString());
            }
            case "h5/h5_chartPoint.action": {
                StringBuilder b = new StringBuilder("<table>");
                for (JSONObject p : st.where("parties", "deptType", "0")) {
                    b.append("<tr><td>").append(esc(p.optString("partyName"))).append("</td><td>")
                            .append(st.where("users", "partyId", p.optString("partyId")).size()).append("人</td></tr>");
                }
                return html("数据分析", b.append("</table>").toString());
            }
            case "h5/h5_excellentUser.action": {
                List<JSONObject> users = new ArrayList<>(st.where("users", o -> true));
                users.sort((a, b) -> Accounts.integralTotal(st, b.optString("userId")) - Accounts.integralTotal(st, a.optString("userId")));
                StringBuilder b = new StringBuilder("<ol>");
                for (JSONObject u : users) {
                    b.append("<li>").append(esc(u.optString("userName"))).append(" ")
                            .append(Accounts.integralTotal(st, u.optString("userId"))).append("分</li>");
                }
                return html("优秀党员", b.append("</ol>").toString());
            }
            case "h5/tip/sorry.jsp":
                return html("提示", "<p>该功能正在建设中，敬请期待。</p>");
            case "h5/h5_shareFiles.action": {
                JSONObject f = st.find("files", "filesId", q.getOrDefault("filesId", ""));
                if (f == null) return html("资料", "<p>资料不存在</p>");
                return html(f.optString("filesName"), "<p><a href=\"" + esc(f.optString("filesUrl")) + "\">" + esc(f.optString("filesName")) + "</a></p>");
            }
            case "content/comment_contentinfo.action": {
                String id = q.getOrDefault("infoId", "");
                JSONObject n = st.find("news", "informationId", id);
                if (n != null) return html(n.optString("informationTitle"), "<p><img src=\"" + esc(n.optString("informationPhoto"))
                        + "\"></p><p>" + esc(n.optString("informationContent")) + "</p>");
                JSONObject notice = st.find("notices", "noticeId", id);
                if (notice != null) return html(notice.optString("noticeTitle"), "<p>" + esc(notice.optString("noticeDec")) + "</p>");
                JSONObject sys = st.find("sysNotifications", "notificationId", id);
                if (sys != null) return html(sys.optString("notificationTitle"), "<p>" + esc(sys.optString("notificationDec")) + "</p>");
                return html("内容", "<p>内容不存在</p>");
            }
            case "content/course_shareCourse.action": {
                JSONObject cw = st.find("coursewares", "coursewareId", q.getOrDefault("ccID", ""));
                if (cw == null) return html("课件", "<p>课件不存在</p>");
                return html(cw.optString("coursewareName"), "<p>" + esc(cw.optString("coursewareDescribe")) + "</p><p><a href=\""
                        + esc(cw.optString("coursewareUri")) + "\">观看</a></p>");
            }
            case "system/weixin/link.jsp":
                return html("链接", "<p>请在应用内打开分享的链接。</p>");
            default:
                return null;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
