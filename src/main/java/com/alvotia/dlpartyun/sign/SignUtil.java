/*
 * Produces and verifies SHA-1 signatures over request data. signParams adds a millisecond
 * timestamp and a random hex nonce to the user id and params. computeSign joins these with the
 * secret in key order and hashes the text. checkSign repeats the same computation from a stored
 * SignResult and compares the two results.
 */
package com.alvotia.dlpartyun.sign;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUtil {
    private static final SecureRandom random = new SecureRandom();

    private SignUtil() {
        super();
    }

    public static SignResult signParams(String userid, String params, String secrect) {
        Map<String, String> pMap = new HashMap<String, String>();
        // The timestamp is the current epoch time in milliseconds as a decimal string. The nonce
        // is 16 random bytes, which byte2hex turns into 32 hex characters.
        String timestamp = "" + System.currentTimeMillis();
        String nonce = generateSalt(16);
        if (params == null) {
            params = "";
        }
        pMap.put("params", params);
        pMap.put("timestamp", timestamp);
        pMap.put("nonce", nonce);
        pMap.put("userid", userid);

        String sign = computeSign(pMap, secrect);
        return new SignResult(userid, timestamp, nonce, sign, params);
    }

    public static boolean checkSign(SignResult sr, String secrect) {
        Map<String, String> pMap = new HashMap<String, String>();
        String params = sr.getParams();
        if (params == null) {
            params = "";
        }
        pMap.put("params", params);
        pMap.put("timestamp", sr.getTimestamp());
        pMap.put("nonce", sr.getNonce());
        pMap.put("userid", sr.getUserid());
        String sign = computeSign(pMap, secrect);
        return sign.equals(sr.getSign());
    }

    private static String computeSign(Map<String, String> params, String secrect) {
        StringBuilder sb = new StringBuilder();
        List<String> keyList = new ArrayList<String>(params.keySet());
        // Sorting fixes the key order to nonce, params, timestamp, userid, so signer and checker
        // build the same text no matter how the HashMap iterates, e.g.
        // secrect=S&nonce=N&params={a:1}&timestamp=T&userid=U.
        Collections.sort(keyList);
        sb.append("secrect=").append(secrect);
        for (String key : keyList) {
            sb.append("&").append(key.toLowerCase()).append("=").append(params.get(key));
        }
        return sha1Hash(sb.toString());
    }

    public static String sha1Hash(String word) {
        String sha1 = "";
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so non-ASCII params are hashed in
            // whatever encoding that charset gives.
            bytes = md.digest(word.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If no SHA-1 digest could be made, the result is an empty string.
        if (bytes != null) {
            sha1 = byte2hex(bytes);
        }
        return sha1;
    }

    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). Single digits
            // are padded, so 10 becomes "0a" and each byte gives two characters, which makes 40
            // for a SHA-1 digest.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex);
        }
        return sign.toString();
    }

    public static String generateSalt(int numberOfBytes) {
        byte[] salt = new byte[numberOfBytes];
        random.nextBytes(salt);
        return byte2hex(salt);
    }

    public static void main(String[] args) throws Exception {
        String secrect = "123sd123";

        SignResult signResult = signParams("1234", "{a:1,b:2}", secrect);
        System.out.println(signResult);
        boolean b = checkSign(signResult, secrect);
        System.out.println(b);
    }

}
