package com.meltarix.portal.android.lib.string;

/**
 * String helpers.
 */
public final class StringUtils {

    /**
     * The constructor is private: the class holds only static helpers.
     */
    private StringUtils() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
