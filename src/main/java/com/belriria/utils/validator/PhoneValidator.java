/*
 * Checks whether a string is a mainland China mobile number by matching a precompiled pattern; a
 * null input returns false.
 */
package com.belriria.utils.validator;

import java.util.regex.Pattern;

/**
 * Checks a mainland China mobile number: 11 digits starting with 13-19.
 */
public class PhoneValidator {

    /**
     * Anchored at both ends, so extra spaces or a +86 prefix fail; for example "13800000000"
     * matches and "12800000000" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean validate(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
