// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Activity area: activity lists (all, branch, vote, video, review, history), QR sign-in, activity data
// upload, online review (parties, persons, person info, reviews), ideas recommendations, micro rings.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

final class Activities {
    static final String[] ACTIVITY_KEYS = {"activityId", "activityTitle", "activityContent", "activityTime", "activityPhoto",
            "activityUrl", "activityType", "activtityStatus", "activitySource", "endTime"};

    static void register(BackendServer s, Store st) {
        s.on("getActivityList", true, q -> activities(st, q, a -> true));
        s.on("getVoteActivityList", true, q -> activities(st, q, a -> "3".equals(a.optString("activityType"))));
        s.on("getVedioActivityList", true, q -> activities(st, q, a -> "1".equals(a.optString("video"))));
        s.on("getReviewActivityList", true, q -> activities(st, q, a -> "0".equals(a.optString("activityType"))));
        s.on("getBranchActivityList", true, q -> page("activityArray", view(newestFirst(
                st.where("activities", "partyId", q.s("partyId")), "activityTime")), q.page()));
        s.on("getActivityHistoryList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (String table : new String[]{"signins", "uploads"}) {
                for (JSONObject r : st.where(table, "userId", q.s("userId"))) {
                    JSONObject a = st.find("activities", "activityId", r.optString("activityId"));
                    if (a != null) rows.add(set(pick(a, ACTIVITY_KEYS), "activityHistoryTime", r.optString("time")));
                }
            }
            return page("activityArray", newestFirst(rows, "activityHistoryTime"), q.page());
        });
        s.on("sendJoinVideoSession", true, q -> {
            JSONObject a = st.find("activities", "activityId", q.s("activityId"));
            if (a == null || st.user(q.s("userId")) == null) return fail();
            st.add("videoJoins", obj("userId", q.s("userId"), "activityId", q.s("activityId"), "time", now()));
            return ok();
        });
        s.on("sendSignedInfo", true, q -> {
            String text = q.s("timeParam");
            String promotionId = text.contains("_") ? text.substring(0, text.indexOf('_')) : text;
            JSONObject a = st.find("activities", "activityId", promotionId);
            if (a == null || !"1".equals(a.optString("activityType")) || st.user(q.s("userId")) == null) return status("400");
            if (!st.where("signins", r -> r.optString("userId").equals(q.s("userId")) && r.optString("activityId").equals(promotionId)).isEmpty()) {
                return status("300");
            }
            if (!"0".equals(a.optString("activtityStatus"))) return fail();
            st.add("signins", obj("signinId", st.id("s"), "userId", q.s("userId"), "activityId", promotionId, "time", now()));
            Accounts.addIntegral(st, q.s("userId"), "活动签到", 2);
            return ok();
        });
        s.on("uploadActivityData", false, q -> {
            JSONObject a = st.find("activities", "activityId", q.s("activityId"));
            JSONObject u = st.user(q.s("userId"));
            if (a == null || u == null) return fail();
            JSONObject up = upload(st, q.s("userId"), q.s("activityId"));
            if (up == null) {
                up = st.add("uploads", obj("uploadId", st.id("up"), "activityId", q.s("activityId"), "userId", q.s("userId"),
                        "partyId", q.s("partyId").isEmpty() ? u.optString("partyId") : q.s("partyId"),
                        "photos", new JSONArray(), "videos", new JSONArray(), "voices", new JSONArray()));
            }
            String time = now(), address = q.s("address");
            set(up, "activityExperience", Req.decode(q.s("activityDec")));
            set(up, "address", address);
            set(up, "time", time);
            for (String n : q.fileNames("pic")) up.getJSONArray("photos").put(obj("photoUrl",
                    st.storeFile("up_", "png", q.files.get(n), q.fileTypes.get(n)), "uploadTime", time, "uploadAddress", address));
            for (String n : q.fileNames("video")) up.getJSONArray("videos").put(obj("videoUrl",
                    st.storeFile("up_", "mp4", q.files.get(n), q.fileTypes.get(n)), "uploadTime", time));
            for (String n : q.fileNames("audio")) up.getJSONArray("voices").put(obj("voiceUrl",
                    st.storeFile("up_", "amr", q.files.get(n), q.fileTypes.get(n)), "uploadTime", time));
            return ok();
        });
        s.on("getReviewPartyList", false, q -> {
            List<JSONObject> rows = st.where("parties", "parentId", q.s("committeeId"));
            rows.replaceAll(p -> pick(p, "partyId", "partyName", "deptType"));
            return page("reviewPartyArray", rows, q.page());
        });
        s.on("getReviewPersonList", false, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject up : st.where("uploads", o -> o.optString("activityId").equals(q.s("activityId"))
                    && o.optString("partyId").equals(q.s("partyId")))) {
                JSONArray photos = up.optJSONArray("photos");
                String photo = photos != null && photos.length() > 0 ? photos.optJSONObject(0).optString("photoUrl") : st.userPhoto(up.optString("userId"));
                rows.add(obj("personId", up.optString("userId"), "personName", st.userName(up.optString("userId")), "joinPhoto", photo));
            }
            return page("personArray", rows, q.page());
        });
        s.on("getReviewPersonInfo", false, q -> {
            JSONObject up = upload(st, q.s("personId"), q.s("activityId"));
            if (up == null) return fail();
            return result(obj("activityExperience", up.optString("activityExperience"), "photoArray", up.optJSONArray("photos"),
                    "videoArray", up.optJSONArray("videos"), "voiceArray", up.optJSONArray("voices")));
        });
        s.on("sendReview", true, q -> {
            String content = q.s("content");
            if (st.user(q.s("userId")) == null || st.find("activities", "activityId", q.s("activityId")) == null
                    || content.length() < 5 || content.length() > 150) return fail();
            st.add("reviews", obj("reviewId", st.id("r"), "activityId", q.s("activityId"), "type", q.s("type"),
                    "objectId", q.s("toObiectId"), "userId", q.s("userId"), "content", content, "time", now()));
            return ok();
        });
        s.on("getReviewListById", false, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : newestFirst(st.where("reviews", o -> o.optString("activityId").equals(q.s("activityId"))
                    && o.optString("type").equals(q.s("type")) && o.optString("objectId").equals(q.s("objectId"))), "time")) {
                rows.add(obj("reviewId", r.optString("reviewId"), "userId", r.optString("userId"), "userName", st.userName(r.optString("userId")),
                        "userPhoto", st.userPhoto(r.optString("userId")), "reviewContent", r.optString("content"), "reviewTime", r.optString("time")));
            }
            return page("reviewArray", rows, q.page());
        });
        s.on("getIdeasRecommendList", true, q -> {
            List<JSONObject> rows = newestFirst(st.where("recommends", o -> true), "recommendTime");
            rows.replaceAll(r -> pick(r, "recommendId", "recommendTitle", "recommendContent", "recommendTime"));
            return page("recommendArray", rows, q.page());
        });
        s.on("sendIdeasRecommend", false, q -> {
            String content = Req.decode(q.s("content")).trim();
            if (content.isEmpty()) return fail();
            JSONArray pics = new JSONArray();
            for (String n : q.fileNames("pic")) pics.put(st.storeFile("idea_", "png", q.files.get(n), q.fileTypes.get(n)));
            st.add("suggestions", obj("suggestionId", st.id("sg"), "recommendId", q.s("recommendId"), "userId", q.s("userId"),
                    "userName", q.s("userName"), "userTel", q.s("userTel"), "content", content, "time", now(), "pictures", pics));
            return ok();
        });
        s.on("getMicroRingList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : st.where("micros", o -> ids(o.optJSONArray("members")).contains(q.s("userId")))) {
                rows.add(set(pick(m, "microId", "microName", "microAttribution"), "memberNumber",
                        String.valueOf(m.optJSONArray("members").length())));
            }
            return page("microArray", rows, q.page());
        });
    }

    static List<String> ids(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static JSONObject upload(Store st, String userId, String activityId) {
        List<JSONObject> l = st.where("uploads", o -> o.optString("userId").equals(userId) && o.optString("activityId").equals(activityId));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Activities open to the viewer's branch (partyId "" = everyone), filtered, newest first. */
    static JSONObject activities(Store st, Req q, Predicate<JSONObject> kind) {
        JSONObject u = st.user(q.s("userId"));
        String party = !q.s("partyId").isEmpty() ? q.s("partyId") : u == null ? "" : u.optString("partyId");
        return page("activityArray", view(newestFirst(st.where("activities", a -> kind.test(a)
                && (a.optString("partyId").isEmpty() || a.optString("partyId").equals(party))), "activityTime")), q.page());
    }

    static List<JSONObject> view(List<JSONObject> rows) {
        rows.replaceAll(a -> pick(a, ACTIVITY_KEYS));
        return rows;
    }
}
