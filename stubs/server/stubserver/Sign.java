// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// Checks the sign headers of the signed endpoints: sign = sha1_hex("secrect=S&nonce=N&params=P&timestamp=T&userid=U").
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Sign {
    static final long WINDOW_MS = 24L * 60 * 60 * 1000;

    static String sha1Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String compute(String secret, String nonce, String params, String timestamp, String userid) {
        return sha1Hex("secrect=" + secret + "&nonce=" + nonce + "&params=" + params
                + "&timestamp=" + timestamp + "&userid=" + userid);
    }

    /**
     * Returns null when the sign is good, else the status to answer:
     * -1 missing header, -2 bad sign (or userid not the params' user), -3 stale timestamp, -4 unknown user or secret.
     */
    static String check(Req q, Store store) {
        String userid = q.header("userid"), nonce = q.header("nonce"), ts = q.header("timestamp"), sign = q.header("sign");
        if (userid.isEmpty() || nonce.isEmpty() || ts.isEmpty() || sign.isEmpty()) return "-1";
        String paramUser = q.s("userId");
        String expectedUser = paramUser.isEmpty() || "000".equals(paramUser) ? "000" : paramUser;
        if (!userid.equals(expectedUser)) return "-2";
        String secret = "000".equals(userid) ? "000" : store.secrets.get(userid);
        if (secret == null) return "-4";
        if (!compute(secret, nonce, q.rawParams, ts, userid).equals(sign.toLowerCase())) return "-2";
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > WINDOW_MS) return "-3";
        } catch (NumberFormatException e) {
            return "-3";
        }
        return null;
    }
}
