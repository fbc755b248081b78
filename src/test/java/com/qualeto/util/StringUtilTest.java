/*
 * Checks that StringUtil formats numbers without a trailing zero fraction.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void wholeNumbersFormatLikeDecimals() {
        assertEquals("1234", StringUtil.formatNumber(1234));
        assertEquals("1234", StringUtil.formatNumber(1234L));
        // "%.2f" gives "3.00" and "2.50"; the trailing zeros, and a decimal point left bare, are
        // dropped to give "3" and "2.5".
        assertEquals("3", StringUtil.formatWithPattern(3, "%.2f"));
        assertEquals("2.5", StringUtil.formatWithPattern(2.5f, "%.2f"));
    }
}
