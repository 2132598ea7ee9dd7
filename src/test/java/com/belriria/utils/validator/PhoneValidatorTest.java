/*
 * Checks PhoneValidator.validate on sample strings. Eleven-digit numbers starting 13 or 19 pass. A
 * 12 prefix, ten or twelve digits, a letter, the empty string and null all fail, the last without
 * throwing.
 */
package com.belriria.utils.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneValidatorTest {

    @Test
    public void acceptsElevenDigitMobileNumbersOnly() {
        assertTrue(PhoneValidator.validate("13800138000"));
        assertTrue(PhoneValidator.validate("19912345678"));
        assertFalse(PhoneValidator.validate("12800138000"));
        assertFalse(PhoneValidator.validate("1380013800"));
        assertFalse(PhoneValidator.validate("138001380001"));
        assertFalse(PhoneValidator.validate("1380013800a"));
        assertFalse(PhoneValidator.validate(""));
        assertFalse(PhoneValidator.validate(null));
    }
}
