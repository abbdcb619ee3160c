/*
 * Orders strings with compareToIgnoreCase, so "apple" sorts before "Banana"; a null first argument
 * throws NullPointerException.
 */
package com.alvotia.dlpartyun.widget.sortview;

import java.util.Comparator;

/**
 * @ClassName: LanguageComparator_EN
 * @Description: 排序
 */
public class LanguageComparator_EN implements Comparator<String> {
    @Override
    public int compare(String ostr1, String ostr2) {
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
