// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Branch area: party members, party styles (albums with pictures), folders and files, file browsing.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Branches {
    static final String[] FILE_KEYS = {"filesId", "filesName", "filesUrl", "fileType", "fileSize", "uploadTime"};

    static void register(BackendServer s, Store st) {
        s.on("getBranchParty", true, q -> {
            JSONObject party = st.find("parties", "partyId", q.s("partyId"));
            if (party == null) return fail();
            JSONObject viewer = st.user(q.s("userId"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : st.where("users", "partyId", q.s("partyId"))) {
                String id = u.optString("userId");
                rows.add(obj("partymemberId", id, "partymemberName", u.optString("userName"), "partymemberPhoto", u.optString("userPhoto"),
                        "partymemberChatId", u.optString("userPhone"), "partymemberAddress", u.optString("areaName"),
                        "partymemberPhone", u.optString("userPhone"), "partymemberSex", u.optString("sex"),
                        "partymemberBirthday", u.optString("birthDate"), "partymemberRelation", st.friends(q.s("userId"), id) ? "1" : "0",
                        "partyName", party.optString("partyName"), "deptName", u.optString("departmentName"), "townNames", u.optString("townName")));
            }
            boolean manager = viewer != null && "1".equals(viewer.optString("isAdmin")) && q.s("partyId").equals(viewer.optString("partyId"));
            JSONObject out = rows.isEmpty() ? fail() : all("partyMemberArray", rows);
            set(out, "partyDec", party.optString("partyDec"));
            set(out, "chatGroupId", party.optString("chatGroupId"));
            return set(out, "memberType", manager ? "1" : "0");
        });
        s.on("getPartyStyleList", true, q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sty : newestFirst(st.where("styles", "partyId", q.s("partyId")), "releaseTime")) {
                // type "1" (a manager's management screen): only the albums this user uploaded
                if ("1".equals(q.s("type")) && !q.s("userId").equals(sty.optString("userId"))) continue;
                JSONArray pics = sty.optJSONArray("pictureArray");
                JSONObject first = pics != null && pics.length() > 0 ? pics.optJSONObject(0) : new JSONObject();
                rows.add(obj("partyStyleId", sty.optString("partyStyleId"), "partyStylePic", first.optString("picUrl"),
                        "pictureArray", pics == null ? new JSONArray() : pics, "picId", first.optString("picId"),
                        "picUrl", first.optString("picUrl"), "picDec", first.optString("picDec"),
                        "releaseContent", sty.optString("releaseContent"), "releaseTime", sty.optString("releaseTime"),
                        "isCanRemove", "1".equals(q.s("type"))));
            }
            return page("partyStyleArray", rows, q.page());
        });
        s.on("sendPartyStyleInfo", false, q -> {
            if (st.user(q.s("userId")) == null || st.find("parties", "partyId", q.s("partyId")) == null) return fail();
            String content = Req.decode(q.s("releaseContent"));
            JSONArray pics = new JSONArray();
            for (String name : q.fileNames("pic")) {
                pics.put(obj("picId", st.id("pc"), "picUrl", st.storeFile("style_", "png", q.files.get(name), q.fileTypes.get(name)), "picDec", content));
            }
            if (pics.length() == 0 && content.trim().isEmpty()) return fail();
            st.add("styles", obj("partyStyleId", st.id("st"), "partyId", q.s("partyId"), "userId", q.s("userId"),
                    "releaseContent", content, "releaseTime", now(), "pictureArray", pics));
            return ok();
        });
        s.on("sendDelPartyStyleById", true, q -> {
            int n = 0;
            if (q.p.has("partyStyleIdArray")) {
                List<String> ids = ids(q.p.optJSONArray("partyStyleIdArray"), "partyStyleId");
                n = st.removeWhere("styles", o -> o.optString("partyId").equals(q.s("partyId")) && ids.contains(o.optString("partyStyleId")));
            } else {
                JSONObject sty = st.find("styles", "partyStyleId", q.s("partyStyleId"));
                List<String> ids = ids(q.p.optJSONArray("picIdArray"), "picId");
                if (sty != null) n = removeFrom(sty.optJSONArray("pictureArray"), o -> ids.contains(o.optString("picId")));
                // an album whose last picture goes is gone too
                if (sty != null && sty.optJSONArray("pictureArray").length() == 0) st.removeWhere("styles", o -> o == sty);
            }
            return n > 0 ? ok() : fail();
        });
        s.on("getFolderByCustomerId", true, q -> {
            List<JSONObject> rows = st.where("folders", "customerId", q.s("customerId"));
            rows.replaceAll(f -> pick(f, "forderId", "forderName", "createTime"));
            return all("forderArray", rows);
        });
        s.on("getFilesByForderId", false, q -> files(st.where("files", "forderId", q.s("forderId")), q.page()));
        s.on("getBranchFilesList", false, q -> files(st.where("files", "partyId", q.s("partyId")), q.page()));
        s.on("sendFilebrowsing", true, q -> {
            if (st.find("files", "filesId", q.s("fileId")) == null) return fail();
            st.add("fileViews", obj("fileId", q.s("fileId"), "userId", q.s("userId"), "partyId", q.s("partyId"), "time", now()));
            return ok();
        });
    }

    static JSONObject files(List<JSONObject> rows, int pageNo) {
        rows = newestFirst(rows, "uploadTime");
        rows.replaceAll(f -> pick(f, FILE_KEYS));
        return page("filesArray", rows, pageNo);
    }
}
