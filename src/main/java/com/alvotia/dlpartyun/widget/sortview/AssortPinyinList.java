/*
 * Buckets strings under the capital letter their first character starts with, using pinyin for
 * Chinese characters. The constructor gives each of two HashList instances a KeySort whose getKey
 * calls getFirstChar, so every value added is keyed by its initial. getHashList exposes the main
 * list and getLogoHash the second one. getLogoUri returns its argument unchanged.
 */
package com.alvotia.dlpartyun.widget.sortview;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AssortPinyinList {

    private HashList<String, String> hashList; // 数据放在这里
    private HashList<String, String> imageList;
    public AssortPinyinList() {
       hashList = new HashList<String, String>(new KeySort<String, String>() {
           @Override
           public String getKey(String s) {
               return getFirstChar(s);
           }
       });
       imageList = new HashList<String, String>(new KeySort<String, String>() {
           @Override
           public String getKey(String s) {
               return getFirstChar(s);
           }
       });

    }
    public String getLogoUri(String value) {
        return value;
    }


    /**
     * PinyinHelper returns null for non-Chinese characters, so "li" gives "L" and "7x" gives "#".
     * For a Chinese character it returns lowercase pinyin, and subtracting 32 turns that pinyin's
     * first letter into a capital. An empty string makes charAt throw.
     */
    public String getFirstChar(String string) {
        char ch = string.charAt(0);
        // 拼音
        String[] output = PinyinHelper.toHanyuPinyinStringArray(ch);
        String ch2 = null;
        if (output == null) {
            if(ch >= 'a' && ch <= 'z'){
                ch = (char) ((ch) - 32);
            }

            if(ch >= 'A' && ch <= 'Z'){
                ch2 = String.valueOf(ch);
            }else{
                ch2 = "#";
            }

        } else {
            ch2 = String.valueOf((char) (output[0].charAt(0) - 32));
        }
        if (ch2 == null)
            ch2 = "?";
        return ch2 ;
    }

    public HashList<String, String> getHashList() {
        return hashList;
    }

    public HashList<String, String> getLogoHash(){return imageList;}
}
