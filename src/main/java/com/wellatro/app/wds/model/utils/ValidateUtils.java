/*
 * Static checks and masking helpers for user-entered strings; the checks return false for null
 * instead of throwing.
 */
package com.wellatro.app.wds.model.utils;

import android.text.TextUtils;

import com.wellatro.app.wds.R;

import java.util.regex.Pattern;

public class ValidateUtils {
    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }

        return Pattern.matches("\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?", email);
    }

    public static boolean isDecimal(String decimal) {
        if (decimal == null) {
            return false;
        }

        // An integer part without leading zeros: "7", "12", "0.5" and "-12.5" match, "012" does not.
        return Pattern.matches("\\-?(0|[1-9]\\d*)(\\.\\d+)?", decimal);
    }

    /**
     * Accepts what isDecimal accepts, such as "123" or "-1.5", once the string is known not to be
     * null or email-shaped.
     */
    public static boolean isPlainNumber(String number) {
        if (number == null || isEmail(number)) {
            return false;
        }

        return isDecimal(number);
    }

    /**
     * Returns the string resource id of the nickname hint for empty text or text longer than 16
     * characters, and -1 when the nickname is acceptable.
     */
    public static int validateNickname(String nickname) {
        if (TextUtils.isEmpty(nickname) || nickname.length() > 16) {
            return R.string.tips_nickname;
        }
        return -1;
    }

    public static boolean isDigits(String number) {
        if (number == null) {
            return false;
        }

        // The * quantifier also accepts the empty string.
        return Pattern.matches("^[0-9]*$", number);
    }

    /**
     * Strings longer than 7 characters keep the first 3 characters and everything from index 7 on,
     * with the 4 characters between replaced by stars, e.g. "13812345678" becomes "138****5678".
     * Shorter strings come back unchanged, and null becomes "".
     */
    public static String maskPhone(String phone) {
        if (phone == null) {
            phone = "";
        } else {
            int length = phone.length();
            if (length > 7) {
                StringBuilder sb = new StringBuilder(phone.substring(0, 3));
                sb.append("****");
                sb.append(phone.substring(7, phone.length()));
                phone = sb.toString();
            }
        }
        return phone;
    }

    /**
     * Strings longer than 8 characters keep their first and last four characters and star each one
     * between, so 12 characters get 4 stars. Strings of 8 characters or fewer are unchanged, and
     * null becomes "".
     */
    public static String maskAccount(String account) {
        if (account == null) {
            account = "";
        } else {
            int length = account.length();
            if (length > 8) {
                StringBuilder sb = new StringBuilder(account.substring(0, 4));
                for (int i = 0; i < length - 8; ++i) {
                    sb.append("*");
                }
                sb.append(account.substring(account.length() - 4));
                account = sb.toString();
            }
        }
        return account;
    }
}
