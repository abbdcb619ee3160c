// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Account area: login (phone or ID card), register, phone checks, SMS, passwords, phone binding, photo,
// profile, feedback, version check, integral history and totals.
package stubserver;

import static stubserver.Store.*;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;

final class Accounts {
    static final String[] LOGIN_KEYS = {"userId", "userName", "passWord", "userPhoto", "userPhone", "sex", "birthDate",
            "circleStatus", "areaName", "partyId", "partyName", "hasTowns", "townName", "townId", "townNames", "townIds",
            "villageName", "stuNo", "groupValue", "isAdmin", "departmentID", "departmentLevel", "departmentName"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s, Store st) {
        s.on("userSpecificLogin", false, q -> login(st, q));
        s.on("userNewSpecificRegister", false, q -> {
            String phone = q.s("userPhone"), pw = q.s("passWord");
            if (phone.isEmpty() || pw.isEmpty()) return fail();
            if (st.find("users", "userPhone", phone) != null) return fail();
            String id = st.id("u");
            st.add("users", obj("userId", id, "userName", phone, "passWord", pw, "idCard", "", "userPhone", phone,
                    "userPhoto", st.fileUrl("avatar_" + id + ".png"), "sex", "1", "birthDate", "", "circleStatus", "1",
                    "partyId", "", "isAdmin", "0", "departmentLevel", "0"));
            return ok();
        });
        s.on("getPhotoState", false, q -> q.s("userPhone").isEmpty() ? status("-100")
                : st.find("users", "userPhone", q.s("userPhone")) == null ? ok() : fail());
        s.on("sendSMSCode", false, q -> q.s("userPhone").matches("1\\d{10}") ? ok() : fail());
        s.on("resetPassword", false, q -> {
            JSONObject u = q.s("userPhone").isEmpty() ? null : st.find("users", "userPhone", q.s("userPhone"));
            if (u == null || q.s("newPassword").isEmpty()) return fail();
            set(u, "passWord", q.s("newPassword"));
            return ok();
        });
        s.on("changePassWord", true, q -> {
            JSONObject u = st.user(q.s("userId"));
            if (u == null || !u.optString("passWord").equals(q.s("oldPassword")) || q.s("newPassword").isEmpty()) return fail();
            set(u, "passWord", q.s("newPassword"));
            return ok();
        });
        s.on("sendBindingPhone", false, q -> {
            JSONObject u = st.user(q.s("userId"));
            if (!q.s("userPhone").isEmpty() && st.find("users", "userPhone", q.s("userPhone")) != null) return status("300");
            if (u == null || !q.s("userPhone").matches("1\\d{10}")) return fail();
            set(u, "userPhone", q.s("userPhone"));
            return ok();
        });
        s.on("updateUserPhoto", true, q -> {
            JSONObject u = st.user(q.s("userId"));
            if (u == null || q.s("userPhoto").isEmpty()) return fail();
            byte[] png = Base64.getMimeDecoder().decode(q.s("userPhoto"));
            String url = st.storeFile("photo_" + q.s("userId") + "_", "png", png, "image/png");
            set(u, "userPhoto", url);
            return set(ok(), "userPhotourl", url);
        });
        s.on("sendPerfectUserInfo", true, q -> {
            JSONObject u = st.user(q.s("userId"));
            if (u == null) return fail();
            for (String k : new String[]{"userName", "sex", "birthDate"}) if (q.p.has(k)) set(u, k, q.s(k));
            return ok();
        });
        s.on("userFeedback", true, q -> {
            if (q.s("msg").trim().isEmpty()) return fail();
            st.add("feedback", obj("userId", q.s("userId"), "msg", q.s("msg"), "userName", q.s("userName"),
                    "contact", q.s("contact"), "appName", q.s("appName"), "time", now()));
            return ok();
        });
        s.on("checkSpecificVersion", false, q -> st.db.getJSONObject("version").optInt("appVersionId") <= q.p.optInt("versionId") ? fail()
                : result(pick(st.db.getJSONObject("version"), "appVersionId", "isCompel", "appName", "appUrl", "appSize", "appVersion", "appDescription")));
        s.on("sendSettingShare", true, q -> {
            st.add("shares", obj("userId", q.s("userId"), "what", "app", "time", now()));
            return ok();
        });
        s.on("getIntegralHistoryList", true, q -> {
            List<JSONObject> rows = newestFirst(st.where("integrals", "userId", q.s("userId")), "integralTime");
            rows.replaceAll(i -> pick(i, "integralId", "integralContent", "integralTime"));
            return page("integralArray", rows, q.page());
        });
        s.on("getIntegralTotal", true, q -> {
            if (st.user(q.s("userId")) == null) return fail();
            return result(obj("integralTotal", String.valueOf(integralTotal(st, q.s("userId")))));
        });
    }

    static int integralTotal(Store st, String userId) {
        int sum = 0;
        for (JSONObject i : st.where("integrals", "userId", userId)) sum += i.optInt("points", 0);
        return sum;
    }

    static void addIntegral(Store st, String userId, String content, int points) {
        st.add("integrals", obj("integralId", st.id("i"), "userId", userId, "integralContent", content + " +" + points + "分",
                "points", String.valueOf(points), "integralTime", today()));
    }

    private static JSONObject login(Store st, Req q) {
        String name = q.s("userName").trim();
        if (name.isEmpty()) return status("300");
        JSONObject u = null;
        for (JSONObject c : st.where("users", o -> true)) {
            if (name.equals(c.optString("userPhone")) || name.equalsIgnoreCase(c.optString("idCard"))) { u = c; break; }
        }
        if (u == null) return status("300");
        if (!u.optString("passWord").equals(q.s("passWord"))) return fail();
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder secret = new StringBuilder();
        for (byte x : b) secret.append(String.format("%02x", x & 0xff));
        st.secrets.put(u.optString("userId"), secret.toString());
        JSONObject info = loginInfo(st, u);
        JSONObject out = obj("status", "100", "secrect", secret.toString());
        for (String k : LOGIN_KEYS) set(out, k, info.opt(k));
        return set(out, "result", info);
    }

    static JSONObject loginInfo(Store st, JSONObject u) {
        JSONObject info = pick(u, LOGIN_KEYS);
        JSONObject party = st.find("parties", "partyId", u.optString("partyId"));
        set(info, "partyName", party == null ? "" : party.optString("partyName"));
        if (info.optString("townNames").isEmpty()) set(info, "townNames", u.optString("townName"));
        if (info.optString("townIds").isEmpty()) set(info, "townIds", u.optString("townId"));
        return info;
    }
}
