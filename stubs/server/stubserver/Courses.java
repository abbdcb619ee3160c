// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Course area: classes, courses, coursewares, plans, watch history, collections, thumb-ups, votes,
// courseware shares and branch course recommendations.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class Courses {
    static final long TWO_HOURS_MS = 2L * 60 * 60 * 1000;

    static void register(BackendServer s, Store st) {
        s.on("getCourseClassesList", true, q -> all("classesArray", st.where("classes", o -> true)));
        s.on("getSpecificCourseList", true, q -> {
            String kw = q.s("keyword").trim();
            return page("courseArray", courses(st, st.where("courses", c -> kw.isEmpty()
                    || c.optString("courseName").contains(kw) || c.optString("courseDescribe").contains(kw))), q.page());
        });
        s.on("getCourseByClassList", true, q -> {
            String cls = q.s("classId");
            boolean everything = cls.isEmpty() || "0".equals(cls);
            return page("courseArray", courses(st, st.where("courses", c -> everything || c.optString("classId").equals(cls))), q.page());
        });
        s.on("getCoursewareList", false, q ->
                all("coursewareArray", coursewares(st, st.where("coursewares", "courseId", q.s("courseId")), q.s("userId"))));
        s.on("getCoursewareByPlanList", false, q -> {
            JSONObject plan = st.find("plans", "planId", q.s("taskId"));
            if (plan == null) return fail();
            return all("coursewareArray", coursewares(st, planCoursewares(st, plan), q.s("userId")));
        });
        s.on("getPlanList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : st.where("plans", "customerId", q.s("customerId").isEmpty() ? "96" : q.s("customerId"))) {
                JSONObject o = pick(p, "planId", "planName", "planDuetoTime", "planDescribe", "planTime");
                set(o, "planIsDueto", p.optString("planDuetoTime").compareTo(today()) < 0 ? "1" : "0");
                List<JSONObject> cws = planCoursewares(st, p);
                int done = 0;
                for (JSONObject cw : cws) if (complete(st, cw, q.s("userId"))) done++;
                set(o, "planDegree", cws.isEmpty() ? "0" : String.valueOf(done * 100 / cws.size()));
                rows.add(o);
            }
            return page("planArray", rows, q.page());
        });
        s.on("saveNewWatchHistory", false, q -> {
            JSONObject cw = st.find("coursewares", "coursewareId", q.s("coursewareId"));
            String uid = q.s("userId");
            if (cw == null || st.user(uid) == null) return fail();
            st.removeWhere("watchHistory", h -> h.optString("userId").equals(uid) && h.optString("coursewareId").equals(cw.optString("coursewareId")));
            String viewDate = now();
            st.add("watchHistory", obj("historyId", st.id("h"), "userId", uid, "deviceId", q.s("deviceId"),
                    "courseId", cw.optString("courseId"), "coursewareId", cw.optString("coursewareId"),
                    "playTime", String.valueOf(q.p.optInt("playTime", 0)), "planId", q.s("planId"), "watchTime", viewDate));
            return set(ok(), "viewDate", viewDate);
        });
        s.on("getWatchHistoryList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : newestFirst(st.where("watchHistory", "userId", q.s("userId")), "watchTime")) {
                JSONObject o = joined(st, h.optString("coursewareId"));
                if (o == null) continue;
                set(o, "historyId", h.optString("historyId"));
                set(o, "coursewareHistoryTime", h.optString("playTime"));
                set(o, "watchTime", h.optString("watchTime"));
                rows.add(o);
            }
            return page("coursewareArray", rows, q.page());
        });
        s.on("sendDelWatchHistory", true, q -> deleteItems(st, q, "watchHistory", "historyId"));
        s.on("getCollectList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : newestFirst(st.where("collections", "userId", q.s("userId")), "time")) {
                JSONObject o = joined(st, l.optString("coursewareId"));
                if (o == null) continue;
                set(o, "likeId", l.optString("likeId"));
                set(o, "coursewareNumber", String.valueOf(st.where("coursewares", "courseId", o.optString("courseId")).size()));
                set(o, "coursewareFreeTime", st.find("coursewares", "coursewareId", l.optString("coursewareId")).optString("coursewareFreeTime"));
                set(o, "releaseCourse", o.optString("courseName"));
                rows.add(o);
            }
            return page("coursewareArray", rows, q.page());
        });
        s.on("sendCoursewareCollection", false, q -> {
            String uid = q.s("userId"), cwId = q.s("coursewareId");
            if (st.user(uid) == null || st.find("coursewares", "coursewareId", cwId) == null) return fail();
            boolean has = collected(st, uid, cwId);
            if ("0".equals(q.s("collectionType")) && !has) {
                st.add("collections", obj("likeId", st.id("l"), "userId", uid, "coursewareId", cwId, "time", now()));
            } else if ("1".equals(q.s("collectionType"))) {
                st.removeWhere("collections", l -> l.optString("userId").equals(uid) && l.optString("coursewareId").equals(cwId));
            }
            return ok();
        });
        s.on("sendDelCollect", true, q -> deleteItems(st, q, "collections", "likeId"));
        s.on("sendCourseIsCollection", false, q -> {
            if (st.find("coursewares", "coursewareId", q.s("coursewareId")) == null) return fail();
            return result(obj("isCollection", collected(st, q.s("userId"), q.s("coursewareId")),
                    "isThumbup", thumbed(st, q.s("userId"), q.s("coursewareId"))));
        });
        s.on("getTumbupList", false, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newestFirst(st.where("thumbups", "coursewareId", q.s("coursewareId")), "thumbupTime")) {
                rows.add(obj("thumbupId", t.optString("thumbupId"), "userName", st.userName(t.optString("userId")),
                        "userPhoto", st.userPhoto(t.optString("userId")), "thumbupTime", t.optString("thumbupTime")));
            }
            return page("thumbupArray", rows, q.page());
        });
        s.on("sendCoursewareThumbup", false, q -> {
            String uid = q.s("userId"), cwId = q.s("coursewareId");
            if (st.user(uid) == null || st.find("coursewares", "coursewareId", cwId) == null) return fail();
            if ("0".equals(q.s("thumbupType")) && !thumbed(st, uid, cwId)) {
                st.add("thumbups", obj("thumbupId", st.id("tu"), "userId", uid, "coursewareId", cwId, "thumbupTime", now()));
            } else if ("1".equals(q.s("thumbupType"))) {
                st.removeWhere("thumbups", t -> t.optString("userId").equals(uid) && t.optString("coursewareId").equals(cwId));
            }
            return ok();
        });
        s.on("doCoursewareVote", false, q -> {
            String uid = q.s("userId"), cwId = q.s("coursewareId");
            JSONObject cw = st.find("coursewares", "coursewareId", cwId);
            if (st.user(uid) == null || cw == null || !"1".equals(cw.optString("ifVote"))) return fail();
            long nowMs = System.currentTimeMillis();
            List<JSONObject> mine = st.where("votes", v -> v.optString("userId").equals(uid) && v.optString("coursewareId").equals(cwId));
            int todayCount = 0;
            for (JSONObject v : mine) {
                if (nowMs - v.optLong("ms") < TWO_HOURS_MS) return status("300");
                if (v.optString("day").equals(today())) todayCount++;
            }
            if (todayCount >= 5) return status("400");
            st.add("votes", obj("userId", uid, "coursewareId", cwId, "ms", nowMs, "day", today()));
            return ok();
        });
        s.on("sendCoursewareShare", true, q -> {
            st.add("shares", obj("userId", q.s("userId"), "coursewareId", q.s("coursewareId"), "time", now()));
            return ok();
        });
        s.on("getBranchCoursewareList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : st.where("branchRecommends", "partyId", q.s("partyId"))) {
                JSONObject o = joined(st, r.optString("coursewareId"));
                if (o != null) rows.add(pick(o, "courseId", "courseName", "coursewareId", "coursewareName", "coursePhoto"));
            }
            return page("branchRecommendArray", rows, q.page());
        });
    }

    static List<JSONObject> planCoursewares(Store st, JSONObject plan) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = plan.optJSONArray("coursewareIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject cw = st.find("coursewares", "coursewareId", ids.optString(i));
            if (cw != null) out.add(cw);
        }
        return out;
    }

    static List<JSONObject> courses(Store st, List<JSONObject> courses) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : courses) {
            JSONObject o = pick(c, "courseId", "courseName", "coursePhoto", "courseDescribe", "courseTeacher", "courseTime",
                    "unitPrice", "buyState", "coursewareFreeId", "coursewareFreePath", "publicState", "customUrl");
            List<JSONObject> cws = st.where("coursewares", "courseId", c.optString("courseId"));
            set(o, "courseNumber", String.valueOf(cws.size()));
            int plays = c.optInt("playNumber", 0);
            for (JSONObject cw : cws) plays += st.where("watchHistory", "coursewareId", cw.optString("coursewareId")).size();
            set(o, "playNumber", String.valueOf(plays));
            out.add(o);
        }
        return out;
    }

    static JSONObject lastHistory(Store st, String userId, String cwId) {
        List<JSONObject> h = st.where("watchHistory", o -> o.optString("userId").equals(userId) && o.optString("coursewareId").equals(cwId));
        return h.isEmpty() ? null : h.get(h.size() - 1);
    }

    static boolean complete(Store st, JSONObject cw, String userId) {
        JSONObject h = lastHistory(st, userId, cw.optString("coursewareId"));
        return h != null && h.optInt("playTime", 0) >= cw.optInt("coursewareAllTimes", 0) - 5;
    }

    /** B10 rows for this viewer. */
    static List<JSONObject> coursewares(Store st, List<JSONObject> cws, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject cw : cws) {
            String id = cw.optString("coursewareId");
            JSONObject o = pick(cw, "coursewareId", "coursewareName", "coursewareUri", "coursewareAllTimes", "coursewareFreeTime",
                    "coursewareDescribe", "coursewareTeacher", "coursewareTime", "totalRatting", "totalCommentNum", "courseType", "ifVote");
            Set<String> learners = new HashSet<>();
            for (JSONObject h : st.where("watchHistory", "coursewareId", id)) learners.add(h.optString("userId"));
            set(o, "totalLearningNum", String.valueOf(cw.optInt("totalLearningNum", 0) + learners.size()));
            set(o, "totalThumbupNum", String.valueOf(st.where("thumbups", "coursewareId", id).size()));
            set(o, "voteTotal", String.valueOf(cw.optInt("voteTotal", 0) + st.where("votes", "coursewareId", id).size()));
            JSONObject h = lastHistory(st, userId, id);
            set(o, "historytime", h == null ? "0" : h.optString("playTime"));
            set(o, "taskisComplete", complete(st, cw, userId) ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    /** Course and courseware fields of one courseware (B6/B11/B21 base), or null. */
    static JSONObject joined(Store st, String cwId) {
        JSONObject cw = st.find("coursewares", "coursewareId", cwId);
        if (cw == null) return null;
        JSONObject c = st.find("courses", "courseId", cw.optString("courseId"));
        JSONObject o = pick(cw, "courseId", "coursewareId", "coursewareName", "coursewareUri", "coursewareTime");
        set(o, "courseName", c == null ? "" : c.optString("courseName"));
        set(o, "coursePhoto", c == null ? "" : c.optString("coursePhoto"));
        return o;
    }

    static boolean collected(Store st, String uid, String cwId) {
        return !st.where("collections", l -> l.optString("userId").equals(uid) && l.optString("coursewareId").equals(cwId)).isEmpty();
    }

    static boolean thumbed(Store st, String uid, String cwId) {
        return !st.where("thumbups", l -> l.optString("userId").equals(uid) && l.optString("coursewareId").equals(cwId)).isEmpty();
    }

    /** itemList:[{"itemId":..}] deletion of the user's rows. */
    static JSONObject deleteItems(Store st, Req q, String table, String idKey) {
        List<String> ids = ids(q.p.optJSONArray("itemList"), "itemId");
        int n = st.removeWhere(table, o -> o.optString("userId").equals(q.s("userId")) && ids.contains(o.optString(idKey)));
        return n > 0 ? ok() : fail();
    }
}
