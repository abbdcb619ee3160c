/*
 * Fetches a page over HttpURLConnection and returns a map with urlPath, code, title and imgUrl.
 * The body is decoded with the charset taken from the content type and read line by line into one
 * string. The title and one image URL are then cut from that string. On an IOException the map
 * keeps urlPath, gets code "401", and has no title or imgUrl if the failure came before they were
 * set.
 */
package com.alvotia.dlpartyun.widget.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * http连接工具类
 */

public class HttpURLParseUtil {

    /**
     * 访问指定网页，获取其标题和图片地址
     *
     * @return
     * @throws Exception
     */
    public static Map<String, String> fetchContentByURL(String urlPath) throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("urlPath", urlPath);
        BufferedReader br = null;
        try {

            URL url = new URL(urlPath);
            HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
            cnn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            cnn.setDoInput(true);
            // Reading the content type opens the connection. A null content type falls back
            // to utf-8. The charset is everything after the
            // first '=', so "text/html; charset=gbk" gives "gbk".
            String contentType = cnn.getContentType();
            int charSetIndex = contentType == null ? -1 : contentType.indexOf("=");
            String charSet = charSetIndex >= 0 ? contentType.substring(charSetIndex + 1) : "";
            if (StringHelper.isNullOrEmpty(charSet)) {
                charSet = "utf-8";
            }
            int responseCode = cnn.getResponseCode();
            // Any status other than 200 is recorded as "401". For status 400 and above,
            // getInputStream throws an IOException, so the catch runs and sets "401" again.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                values.put("code", String.valueOf(HttpURLConnection.HTTP_OK));
            } else {
                values.put("code", "401");
            }

            InputStream ins = cnn.getInputStream();
            br = new BufferedReader(new InputStreamReader(ins, charSet));
            String lineStr = null;
            StringBuffer sb = new StringBuffer();
            // readLine drops the line breaks, so the lines are joined with no separator.
            while ((lineStr = br.readLine()) != null) {
                sb.append(lineStr);
            }

            String msg = sb.toString();
            // 标题
            int titleStart = msg.indexOf("<title>");
            int titleEnd = msg.indexOf("</title>");
            // "<title>" is 7 characters, so with it at index 0 in "<title>Home</title>" the text
            // is substring(7, 11), which is "Home". A missing end tag, or one before the start
            // tag, gives "". Only lowercase tags are found.
            String title = (titleStart >= 0 && titleEnd >= titleStart + 7)
                    ? msg.substring(titleStart + 7, titleEnd) : "";
            values.put("title", title);

            // 图片地址
            //提取HTML中的所有图片信息的正则表达式
            String regular = "<img[^>]+src\\s*=\\s*['\"]([http://])([^'\"]+)['\"][^>]*>";
            Pattern p_image = Pattern.compile(regular);
            Matcher m_image = p_image.matcher(msg);
            List<String> listImg = new ArrayList<>();

            StringBuilder sbd_url;

            while (m_image.find()) {
                sbd_url = new StringBuilder();
                sbd_url.setLength(0);
                // The URL is the quoted src value captured by the pattern.
                sbd_url.append(m_image.group(1)).append(m_image.group(2));
                listImg.add(sbd_url.toString());

            }

            // Picks the middle match: index 2 for both 5 and 4 images; no match gives "".
            values.put("imgUrl", listImg.size() > 0 ? listImg.get(listImg.size() / 2) : "");

        } catch (IOException e) {
            e.printStackTrace();
            values.put("code", "401");
        } finally {
            // close() can itself throw an IOException, which the method declares and passes on.
            if (br != null) {
                br.close();
            }
        }
        return values;
    }


}
