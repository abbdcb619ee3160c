// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Circle area: friends' circle, "related to me", one user's circle, detail, posting (multipart with
// pictures), praise, comments and deletion.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class CircleArea {
    static void register(BackendServer s, Store st) {
        s.on("getFriendsCircleList", true, q -> {
            String uid = q.s("userId");
            List<JSONObject> rows = visible(st, uid);
            rows.removeIf(c -> !c.optString("userId").equals(uid) && !st.friends(uid, c.optString("userId")));
            return page("circleInfoArray", views(st, rows, uid), q.page());
        });
        s.on("getJionCircleList", true, q -> {
            String uid = q.s("userId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : visible(st, uid)) {
                boolean mine = c.optString("userId").equals(uid);
                boolean others = false, me = Activities.ids(c.optJSONArray("praises")).contains(uid);
                for (String p : Activities.ids(c.optJSONArray("praises"))) others |= !p.equals(uid);
                for (JSONObject cm : list(c.optJSONArray("comments"))) {
                    String from = cm.optString("fromUserId");
                    others |= !from.equals(uid);
                    me |= from.equals(uid) || cm.optString("toUserId").equals(uid);
                }
                if ((mine && others) || (!mine && me)) rows.add(c);
            }
            return page("circleInfoArray", views(st, rows, uid), q.page());
        });
        s.on("getHomeCircleList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : visible(st, q.s("userId"))) {
                if (!c.optString("userId").equals(q.s("curuserId"))) continue;
                JSONObject o = pick(c, "circleInfoId", "sendType", "releaseContent", "releaseUrl", "linkTitle", "linkPhoto");
                set(o, "releaseTime", c.optString("releaseTime").substring(0, 10));
                set(o, "pictureArray", pictures(c));
                rows.add(o);
            }
            return page("circleInfoArray", rows, q.page());
        });
        s.on("getCircleDetail", true, q -> {
            JSONObject c = st.find("circles", "circleInfoId", q.s("circleInfoId"));
            return c == null ? fail() : result(view(st, c, q.s("userId")));
        });
        s.on("sendCirclePraise", true, q -> {
            JSONObject c = st.find("circles", "circleInfoId", q.s("circleInfoId"));
            String uid = q.s("userId");
            if (c == null || st.user(uid) == null) return fail();
            JSONArray praises = c.optJSONArray("praises");
            List<String> now = Activities.ids(praises);
            JSONArray next = new JSONArray();
            if ("0".equals(q.s("type"))) next.put(uid);
            for (String p : now) if (!p.equals(uid)) next.put(p);
            set(c, "praises", next);
            return ok();
        });
        s.on("sendCircleComment", true, q -> {
            JSONObject c = st.find("circles", "circleInfoId", q.s("circleInfoId"));
            if (c == null || st.user(q.s("fromUserId")) == null || q.s("commentContent").trim().isEmpty()) return fail();
            String id = st.id("cm");
            c.getJSONArray("comments").put(obj("commentId", id, "fromUserId", q.s("fromUserId"), "toUserId", q.s("toUserId"),
                    "fromComment", q.s("commentContent")));
            return result(obj("commentId", id));
        });
        s.on("sendDelCircleComment", false, q -> {
            int n = 0;
            for (JSONObject c : st.where("circles", o -> true)) {
                n += removeFrom(c.optJSONArray("comments"), cm -> cm.optString("commentId").equals(q.s("commentId")));
            }
            return n > 0 ? ok() : fail();
        });
        s.on("sendDelCircleInfo", false, q -> st.removeWhere("circles", c -> c.optString("circleInfoId").equals(q.s("circleInfoId"))) > 0 ? ok() : fail());
        s.on("sendCircleInfo", false, q -> {
            if (st.user(q.s("userId")) == null) return fail();
            String content = Req.decode(q.s("releaseContent"));
            // the link screen sends the title as it is, the share screens URL-encoded: decode only what reads as encoded
            String title = q.s("releaseTitle").matches("[\\w.*+%-]*") ? Req.decode(q.s("releaseTitle")) : q.s("releaseTitle");
            JSONArray pics = new JSONArray();
            for (String n : q.fileNames("pic")) pics.put(st.storeFile("circle_", "png", q.files.get(n), q.fileTypes.get(n)));
            if (content.trim().isEmpty() && pics.length() == 0 && q.s("releaseUrl").isEmpty()) return fail();
            st.add("circles", obj("circleInfoId", st.id("ci"), "userId", q.s("userId"), "sendType", q.s("sendType").isEmpty() ? "0" : q.s("sendType"),
                    "releaseContent", content, "releaseUrl", q.s("releaseUrl"), "linkTitle", title, "linkPhoto", q.s("releaseImgUrl"),
                    "circleCansee", q.s("circleCansee"), "planType", q.s("planType"), "planId", q.s("planId"), "releaseTime", now(),
                    "pictures", pics, "praises", new JSONArray(), "comments", new JSONArray()));
            return ok();
        });
    }

    /** Posts the viewer may see, newest first: own posts, friends' posts and public posts. */
    static List<JSONObject> visible(Store st, String viewer) {
        return newestFirst(st.where("circles", c -> c.optString("userId").equals(viewer) || st.friends(viewer, c.optString("userId"))
                || c.optString("circleCansee").isEmpty()), "releaseTime");
    }

    static JSONArray pictures(JSONObject c) {
        JSONArray out = new JSONArray();
        for (String url : Activities.ids(c.optJSONArray("pictures"))) out.put(obj("picUrl", url));
        return out;
    }

    static List<JSONObject> views(Store st, List<JSONObject> circles, String viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : circles) out.add(view(st, c, viewer));
        return out;
    }

    /** B5 for this viewer. */
    static JSONObject view(Store st, JSONObject c, String viewer) {
        String author = c.optString("userId");
        JSONObject o = pick(c, "circleInfoId", "userId", "sendType", "releaseContent", "releaseUrl", "linkTitle", "linkPhoto", "releaseTime");
        List<String> praises = Activities.ids(c.optJSONArray("praises"));
        JSONArray praiseUsers = new JSONArray();
        for (String p : praises) praiseUsers.put(obj("praiseUserId", p, "praiseUserName", st.userName(p)));
        JSONArray comments = new JSONArray();
        for (JSONObject cm : list(c.optJSONArray("comments"))) {
            comments.put(obj("commentId", cm.optString("commentId"), "fromUserId", cm.optString("fromUserId"),
                    "fromUserName", st.userName(cm.optString("fromUserId")), "toUserId", cm.optString("toUserId"),
                    "toUserName", st.userName(cm.optString("toUserId")), "fromComment", cm.optString("fromComment")));
        }
        set(o, "userName", st.userName(author));
        set(o, "userPhoto", st.userPhoto(author));
        set(o, "praiseState", praises.contains(viewer) ? "1" : "0");
        set(o, "praiseNum", String.valueOf(praises.size()));
        set(o, "commentNum", String.valueOf(comments.length()));
        set(o, "friendShip", author.equals(viewer) || st.friends(viewer, author) ? "1" : "0");
        set(o, "pictureArray", pictures(c));
        set(o, "praiseUserArray", praiseUsers);
        return set(o, "commentArray", comments);
    }
}
