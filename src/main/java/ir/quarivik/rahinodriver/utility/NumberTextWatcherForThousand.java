package ir.quarivik.rahinodriver.utility;

public class NumberTextWatcherForThousand {

    /**
     * Puts a comma every three digits of the integer part and keeps the sign and any fraction:
     * "-1234567.25" gives "-1,234,567.25".
     */
    public static String getDecimalFormattedString(String value) {
        String sign = value.startsWith("-") ? "-" : "";
        int dot = value.indexOf('.');
        String integer = value.substring(sign.length(), dot < 0 ? value.length() : dot);
        StringBuilder grouped = new StringBuilder(sign);
        for (int i = 0; i < integer.length(); i++) {
            if (i > 0 && (integer.length() - i) % 3 == 0)
                grouped.append(',');
            grouped.append(integer.charAt(i));
        }
        return grouped + (dot < 0 ? "" : value.substring(dot));
    }
}
