// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Friends area: add and delete friends (symmetric, no approval), the friend list, phone-contact matching
// and contact search.
package stubserver;

import static stubserver.Store.*;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

final class Friends {
    static void register(BackendServer s, Store st) {
        s.on("sendAddFriends", true, q -> {
            String a = q.s("userId"), b = q.s("contactId");
            if (st.user(a) == null || st.user(b) == null || a.equals(b)) return fail();
            if (!st.friends(a, b)) st.add("friends", obj("a", a, "b", b));
            return ok();
        });
        s.on("sendDeleteFriends", true, q -> {
            String a = q.s("userId"), b = q.s("friendId");
            int n = st.removeWhere("friends", f -> (f.optString("a").equals(a) && f.optString("b").equals(b))
                    || (f.optString("a").equals(b) && f.optString("b").equals(a)));
            return n > 0 ? ok() : fail();
        });
        s.on("getFriendsInfoList", true, q -> {
            String uid = q.s("userId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : st.where("users", o -> st.friends(uid, o.optString("userId")))) {
                rows.add(obj("friendId", u.optString("userId"), "friendName", u.optString("userName"), "friendPhoto", u.optString("userPhoto"),
                        "friendPhone", u.optString("userPhone"), "friendAddress", u.optString("areaName"), "friendBirthday", u.optString("birthDate"),
                        "friendSex", u.optString("sex"), "partyName", partyName(st, u), "deptName", u.optString("departmentName"),
                        "townNames", u.optString("townName")));
            }
            return all("friendArray", rows);
        });
        s.on("sendPhoneContactsList", true, q -> {
            List<String> phones = ids(q.p.optJSONArray("phoneArray"), "phone");
            String uid = q.s("userId");
            return all("contactArray", contacts(st, uid, st.where("users", u -> !u.optString("userId").equals(uid)
                    && !u.optString("userPhone").isEmpty() && phones.contains(u.optString("userPhone")))));
        });
        s.on("sendSearchContactsList", true, q -> {
            String uid = q.s("userId"), text = q.s("phone").trim();
            if (text.isEmpty()) return fail();
            return page("contactArray", contacts(st, uid, st.where("users", u -> !u.optString("userId").equals(uid)
                    && (u.optString("userPhone").contains(text) || u.optString("userName").contains(text)))), q.page());
        });
    }

    static String partyName(Store st, JSONObject u) {
        JSONObject p = st.find("parties", "partyId", u.optString("partyId"));
        return p == null ? "" : p.optString("partyName");
    }

    /** B18 rows. Names and photos hold no ',' or '。', ids no '@' (the client packs them). */
    static List<JSONObject> contacts(Store st, String viewer, List<JSONObject> users) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) {
            out.add(obj("contactId", u.optString("userId"), "contactNickname", u.optString("userName").replaceAll("[,。]", " "),
                    "contactAddress", u.optString("areaName"), "contactPhoto", u.optString("userPhoto").replaceAll("[,。]", ""),
                    "contactPhone", u.optString("userPhone"), "contactSex", u.optString("sex"), "contactBirthday", u.optString("birthDate"),
                    "friendRelation", st.friends(viewer, u.optString("userId")) ? "1" : "0", "partyName", partyName(st, u),
                    "deptName", u.optString("departmentName"), "townNames", u.optString("townName")));
        }
        return out;
    }
}
