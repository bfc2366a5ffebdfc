/*
 * Holds the core's major, minor and patch parts, packs them into one version number and builds an
 * info suffix that ends with the default locale.
 */
package de.lorvenix.gba;

import java.util.Locale;

public final class Build {

    static int V_MAJOR = 5;
    static int V_MINOR = 4;
    static int V_PATCH = 3;

    /**
     * major.minor.patch as one number; 5.4.3 gives 5403.
     */
    public static int VERSION_NUMBER = V_MAJOR * 1000 + V_MINOR * 100 + V_PATCH;

    public static String getBuildInfo() {
        return " | Core " + V_MAJOR + "." + V_MINOR + "." + V_PATCH + " | " + Locale.getDefault();
    }
}
