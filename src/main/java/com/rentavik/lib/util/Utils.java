package com.rentavik.lib.util;

/**
 * Small value helpers.
 */
public class Utils {

    /**
     * @param value        text holding an int, e.g. "320"
     * @param defaultValue returned when the text is not an int
     * @return the parsed int, or defaultValue
     */
    public static int getIntValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
