/*
 * Static checks and cuts on strings that accept null instead of throwing. Empty means no
 * characters; blank also covers whitespace-only text, so "  " is blank but not empty.
 */
package de.lorvenix.gba.utils;

/**
 * Null-safe string helpers; a null argument counts as empty.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        // trim() removes characters up to U+0020, so control characters count as blank too, while
        // non-breaking spaces do not.
        return cs == null || cs.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static String removeStart(String str, String remove) {
        if (isEmpty(str) || isEmpty(remove) || !str.startsWith(remove))
            return str;
        return str.substring(remove.length());
    }

    public static String removeEnd(String str, String remove) {
        if (isEmpty(str) || isEmpty(remove) || !str.endsWith(remove))
            return str;
        return str.substring(0, str.length() - remove.length());
    }

    public static boolean startsWith(CharSequence str, CharSequence prefix) {
        // Two nulls match; a single null never matches.
        if (str == null || prefix == null)
            return str == prefix;
        return str.toString().startsWith(prefix.toString());
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
