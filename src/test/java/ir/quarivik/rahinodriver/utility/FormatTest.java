/*
 * Pins the digit conversions of FormatP and the thousands grouping of
 * NumberTextWatcherForThousand. english maps Persian and Arabic-Indic digits to ASCII and leaves
 * every other character as it is. persian maps ASCII digits the other way and keeps '-', ',' and
 * '.' in place. Both return null for null.
 */
package ir.quarivik.rahinodriver.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FormatTest {

    @Test
    public void englishTurnsPersianAndArabicDigitsToAscii() {
        assertEquals("0912-345,67a", FormatP.english("۰۹۱۲-۳۴۵,۶۷a"));
        assertEquals("1250", FormatP.english("١٢٥٠"));
        assertNull(FormatP.english(null));
    }

    @Test
    public void persianTurnsAsciiDigitsToPersianAndKeepsSeparators() {
        assertEquals("-۱,۲۳۴.۵۰", FormatP.persian("-1,234.50"));
        assertEquals("1,234.50", FormatP.english(FormatP.persian("1,234.50")));
        assertNull(FormatP.persian(null));
    }

    @Test
    public void groupsThousandsWithSignAndFraction() {
        assertEquals("1,234,567", NumberTextWatcherForThousand.getDecimalFormattedString("1234567"));
        assertEquals("999", NumberTextWatcherForThousand.getDecimalFormattedString("999"));
        assertEquals("-5,000", NumberTextWatcherForThousand.getDecimalFormattedString("-5000"));
        assertEquals("-500", NumberTextWatcherForThousand.getDecimalFormattedString("-500"));
        // Only the integer part is grouped: 1234.5678 becomes 1,234.5678, with the fraction left
        // ungrouped.
        assertEquals("1,234.5678", NumberTextWatcherForThousand.getDecimalFormattedString("1234.5678"));
        assertEquals("", NumberTextWatcherForThousand.getDecimalFormattedString(""));
    }
}
