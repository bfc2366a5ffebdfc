package de.lorvenix.gba;

import java.util.Locale;

/**
 * Version constants for the core library; getBuildInfo prints them as major.minor.patch.
 */
public final class Build {

    static int V_MAJOR = 5;
    static int V_MINOR = 4;
    static int V_PATCH = 3;

    /**
     * Written as literals, not read from the V_ fields; 5.4.3 gives 5403.
     */
    public static int VERSION_NUMBER = 5 * 1000 + 4 * 100 + 3;

    public static String getBuildInfo() {
        return " | Core " + V_MAJOR + "." + V_MINOR + "." + V_PATCH + " | " + Locale.getDefault();
    }
}
