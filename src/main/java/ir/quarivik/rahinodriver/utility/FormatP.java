package ir.quarivik.rahinodriver.utility;

/**
 * Converts digits between scripts; every other character, commas included, is left as it is.
 * Both methods return null for null.
 */
public final class FormatP {

    private FormatP() {
    }

    /**
     * Persian (۰-۹) and Arabic-Indic (٠-٩) digits to ASCII.
     */
    public static String english(String text) {
        return shiftDigits(shiftDigits(text, '\u06F0', '0'), '\u0660', '0');
    }

    /**
     * ASCII digits to Persian.
     */
    public static String persian(String text) {
        return shiftDigits(text, '0', '\u06F0');
    }

    private static String shiftDigits(String text, char fromZero, char toZero) {
        if (text == null)
            return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= fromZero && chars[i] <= fromZero + 9)
                chars[i] = (char) (chars[i] - fromZero + toZero);
        }
        return new String(chars);
    }
}
