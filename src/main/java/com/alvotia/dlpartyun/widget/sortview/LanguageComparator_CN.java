package com.alvotia.dlpartyun.widget.sortview;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * @ClassName: LanguageComparator_CN
 * @Description: 排序，汉字按拼音
 */
public class LanguageComparator_CN implements Comparator<String> {
    @Override
    public int compare(String ostr1, String ostr2) {
        return toPinyin(ostr1).compareToIgnoreCase(toPinyin(ostr2));
    }

    // Each Chinese character becomes its first pinyin reading (with its tone number), other
    // characters stay as they are; "李四" gives "li3si4".
    private String toPinyin(String str) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i));
            builder.append(pinyin == null || pinyin.length == 0 ? String.valueOf(str.charAt(i)) : pinyin[0]);
        }
        return builder.toString();
    }
}
