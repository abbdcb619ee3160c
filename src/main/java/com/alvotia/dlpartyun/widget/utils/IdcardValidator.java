/*
 * Validates a resident ID number. For 15 characters, it checks the digits and the six-digit birth
 * date, which is read as a year in the 1900s. For 18 characters, it checks the first 17 digits,
 * the birth date at positions 6 to 13 and the weighted check character. Any other length, or null,
 * is invalid. Dates are checked strictly, so impossible days fail.
 */
package com.alvotia.dlpartyun.widget.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks a mainland resident ID-card number: 15 digits (old form) or 17 digits and a check
 * character, with a valid birth date and, for 18 characters, the ISO 7064 check character.
 */
public class IdcardValidator {

    /**
     * The weight for each of the first 17 digits, in order.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The check character for each remainder of the weighted sum modulo 11; remainder 0 gives '1',
     * and remainder 2 gives 'X'.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            // Characters 6 to 11 are yyMMdd; the "19" prefix makes them an eight-digit date for
            // isDate.
            return idcard.matches("\\d{15}") && isDate("19" + idcard.substring(6, 12));
        }
        if (idcard.length() != 18 || !idcard.substring(0, 17).matches("\\d{17}")) {
            return false;
        }
        if (!isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each digit is multiplied by its weight and the sum is taken modulo 11. A sum of 121
        // gives remainder 0, so the last character must be '1'. toUpperCase lets a lowercase 'x'
        // match 'X'.
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES[sum % 11];
    }

    private boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects month 13 or 30 February instead of rolling them into a later
        // date.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
