// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// News area: columns, news lists (column, homepage, branch), ads, news/notice detail, branch notices,
// notifications by message type, read marks and news shares.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

final class NewsArea {
    static final String[] NEWS_KEYS = {"informationId", "informationTitle", "informationContent", "informationTime",
            "informationPhoto", "infoIcon", "customUrl"};

    static void register(BackendServer s, Store st) {
        s.on("getColumnList", false, q -> {
            String cate = q.s("newsCateId");
            List<JSONObject> rows = st.where("columns", "newsCateId", cate);
            if (rows.isEmpty()) {
                // A leaf column shows itself as its only tab; an unknown category shows the top columns.
                JSONObject self = st.find("columns", "columId", cate);
                rows = self != null ? new ArrayList<>(List.of(self)) : st.where("columns", "newsCateId", "");
            }
            rows.replaceAll(c -> pick(c, "columId", "columName", "imageUrl"));
            return all("columArray", rows);
        });
        s.on("getInformationList", false, q -> {
            JSONObject out = news(st.where("news", "columId", q.s("columId")), q.page());
            if (q.page() == 1 && "100".equals(out.optString("status"))) set(out.getJSONObject("result"), "adArray", ads(st));
            return out;
        });
        s.on("getHomepageAdList", false, q -> all("adArray", ads(st)));
        s.on("getHomepageInformationList", false, q -> news(st.where("news", "hot", "1"), q.page()));
        s.on("getBranchInformationList", false, q -> news(st.where("news", "partyId", q.s("partyId")), q.page()));
        s.on("getPartyNoticeList", false, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : newestFirst(st.where("notices", "partyId", q.s("partyId")), "noticeTime")) {
                rows.add(set(pick(n, "noticeId", "noticeTitle", "noticeDec", "noticeTime"), "noticeUrl", contentUrl(st, n.optString("noticeId"))));
            }
            return all("noticeArray", rows);
        });
        s.on("getInformationInfo", false, q -> {
            String id = q.s("informationId");
            JSONObject n = st.find("news", "informationId", id);
            if (n != null) {
                return result(obj("informationTitle", n.optString("informationTitle"), "informationFrom", n.optString("informationFrom"),
                        "informationTime", n.optString("informationTime"), "commentNum", n.optString("commentNum", "0"),
                        "informationUrl", contentUrl(st, id), "readStatus", ""));
            }
            JSONObject notice = st.find("notices", "noticeId", id);
            if (notice == null) notice = st.find("sysNotifications", "noticeId", id);
            if (notice == null) return fail();
            JSONObject party = st.find("parties", "partyId", notice.optString("partyId"));
            boolean known = st.user(q.s("userId")) != null;
            return result(obj("informationTitle", notice.optString("noticeTitle", notice.optString("notificationTitle")),
                    "informationFrom", party == null ? "系统消息" : party.optString("partyName"),
                    "informationTime", notice.optString("noticeTime", notice.optString("notificationTime")), "commentNum", "0",
                    "informationUrl", contentUrl(st, id), "readStatus", !known ? "" : read(st, q.s("userId"), id) ? "1" : "0"));
        });
        s.on("sendInformationShare", true, q -> {
            st.add("shares", obj("userId", q.s("userId"), "informationId", q.s("informationId"), "time", now()));
            return ok();
        });
        s.on("messageStatus", false, q -> {
            if (q.s("recommendId").isEmpty()) return fail();
            if (!read(st, q.s("userId"), q.s("recommendId"))) {
                st.add("reads", obj("userId", q.s("userId"), "itemId", q.s("recommendId"), "msgType", q.s("msgType"),
                        "deviceIp", q.s("deviceIp"), "time", now()));
            }
            return ok();
        });
        s.on("getNotificationList", true, q -> notifications(st, q));
    }

    static String contentUrl(Store st, String id) {
        return st.base + "content/comment_contentinfo.action?infoId=" + id;
    }

    static boolean read(Store st, String userId, String itemId) {
        return !st.where("reads", r -> r.optString("userId").equals(userId) && r.optString("itemId").equals(itemId)).isEmpty();
    }

    static List<JSONObject> ads(Store st) {
        List<JSONObject> rows = st.where("ads", o -> true);
        rows.replaceAll(a -> pick(a, "adId", "adPhoto", "adTitle", "adUrl"));
        return rows;
    }

    static JSONObject news(List<JSONObject> rows, int pageNo) {
        rows = newestFirst(rows, "informationTime");
        rows.replaceAll(n -> pick(n, NEWS_KEYS));
        return page("informationArray", rows, pageNo);
    }

    static final String[] NOTIFICATION_KEYS = {"msgType", "notificationId", "notificationTitle", "notificationTime", "notificationDec",
            "notificationUrl", "noticeId", "noticeDec", "activityId", "activityTitle", "activityContent", "activityTime", "activityType",
            "activtityStatus", "endTime", "reviewType", "partyId", "userId"};

    static JSONObject notifications(Store st, Req q) {
        String type = q.s("msgType"), uid = q.s("userId");
        JSONObject u = st.user(uid);
        String party = !q.s("partyId").isEmpty() ? q.s("partyId") : u == null ? "" : u.optString("partyId");
        List<JSONObject> rows = new ArrayList<>();
        if ("0".equals(type)) {
            for (JSONObject n : st.where("sysNotifications", o -> true)) rows.add(n);
        } else if ("1".equals(type)) {
            for (JSONObject a : st.where("activities", a -> a.optString("partyId").isEmpty() || a.optString("partyId").equals(party))) {
                JSONObject o = pick(a, Activities.ACTIVITY_KEYS);
                set(o, "notificationId", a.optString("activityId"));
                set(o, "notificationTitle", a.optString("activityTitle"));
                set(o, "notificationTime", a.optString("activityTime"));
                set(o, "notificationDec", a.optString("activityContent"));
                rows.add(o);
            }
        } else if ("2".equals(type)) {
            for (JSONObject r : st.where("reviews", r -> ("1".equals(r.optString("type")) && r.optString("objectId").equals(uid))
                    || ("0".equals(r.optString("type")) && r.optString("objectId").equals(party)))) {
                JSONObject a = st.find("activities", "activityId", r.optString("activityId"));
                rows.add(obj("notificationId", r.optString("reviewId"), "notificationTitle", a == null ? "活动评议" : a.optString("activityTitle"),
                        "notificationTime", r.optString("time"), "notificationDec", r.optString("content"), "activityId", r.optString("activityId"),
                        "activityTitle", a == null ? "" : a.optString("activityTitle"), "reviewType", r.optString("type"),
                        "partyId", "0".equals(r.optString("type")) ? r.optString("objectId") : "", "userId", "1".equals(r.optString("type")) ? r.optString("objectId") : ""));
            }
        } else if ("3".equals(type)) {
            for (JSONObject n : st.where("notices", "partyId", party)) {
                rows.add(obj("notificationId", n.optString("noticeId"), "notificationTitle", n.optString("noticeTitle"),
                        "notificationTime", n.optString("noticeTime"), "notificationDec", n.optString("noticeDec"),
                        "notificationUrl", contentUrl(st, n.optString("noticeId")), "noticeId", n.optString("noticeId"),
                        "noticeDec", n.optString("noticeDec"), "partyId", party));
            }
        }
        rows = newestFirst(rows, "notificationTime");
        for (int i = 0; i < rows.size(); i++) rows.set(i, set(pick(rows.get(i), NOTIFICATION_KEYS), "msgType", type));
        return all("notificationArray", rows);
    }
}
