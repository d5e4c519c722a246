/*
 * Compares back-office versions. The synchronised version is kept as text in the company-scoped
 * variable lmb_version and turned into a Version on every getVersion call. The minimum lives in a
 * static field that starts at "0" until the application replaces it. Version splits dotted text
 * into integer parts and compares them part by part, so a caller can test
 * getVersion().isMoreThan(getMinVersionAllowed(), true).
 */
package fr.zalritia.core.config.manager;

import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

/**
 * Version of the back office the active profile is synchronised with, and the lowest version the
 * application accepts.
 */
public class LMBVersionning {

    private static final RoverCashVariable<String> LMB_VERSION = new RoverCashVariableInstance.RoverCashVariableString("lmb_version", RoverCashScope.ENTREPRISE, "");

    /**
     * Version "0" has a single part equal to 0. It compares equal to any version whose parts are
     * all 0, including one with no parts at all.
     */
    private static Version minVersionAllowed = new Version("0");

    public static void setMinVersionAllowed(Version version) {
        minVersionAllowed = version;
    }

    /**
     * Lowest back-office version the application works with (handed in by the application).
     */
    public static Version getMinVersionAllowed() {
        return minVersionAllowed;
    }

    /**
     * No parsing happens here: any text is stored, and it is read as a Version only in getVersion.
     */
    public static void setVersion(String version) {
        LMB_VERSION.set(version);
    }

    public static Version getVersion() {
        // A null or empty stored text gives a Version with no parts, which compares equal to "0".
        return new Version(LMB_VERSION.get());
    }

    /**
     * Dotted version number ("8.5", "1.1.2"); missing or unreadable parts count as 0.
     */
    public static class Version implements Comparable<Version> {

        public static final Version VERSION_1_1 = new Version("1.1");

        private final int[] parts;
        private final String text;

        public Version(String version) {
            this.text = version == null ? "" : version.trim();
            // Java's split drops trailing empty strings, so "8.5." gives two parts and an empty
            // text gives none. A leading dot, as in ".5", gives an empty first part that counts as
            // 0.
            String[] split = text.isEmpty() ? new String[0] : text.split("\\.");
            parts = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                try {
                    // Everything from the first non-digit onwards is cut, so "5-beta" becomes 5.
                    // "b2" and "-1" are cut to "", which fails parsing.
                    parts[i] = Integer.parseInt(split[i].replaceAll("[^0-9].*$", ""));
                } catch (NumberFormatException e) {
                    // Also reached for parts too large for an int, such as "99999999999"; those
                    // parts count as 0.
                    parts[i] = 0;
                }
            }
        }

        @Override
        public int compareTo(Version other) {
            // The shorter version is padded with zeros, so "1.1" equals "1.1.0". Parts compare as
            // numbers, so "1.10" is above "1.9".
            int length = Math.max(parts.length, other.parts.length);
            for (int i = 0; i < length; i++) {
                int a = i < parts.length ? parts[i] : 0;
                int b = i < other.parts.length ? other.parts[i] : 0;
                if (a != b) {
                    return Integer.compare(a, b);
                }
            }
            return 0;
        }

        public boolean isMoreThan(Version other, boolean orEqual) {
            int c = compareTo(other);
            // orEqual chooses >= over >. Comparing "8.5" with "8.5" gives true only when orEqual
            // is set.
            return orEqual ? c >= 0 : c > 0;
        }

        @Override
        public String toString() {
            // Returns the trimmed original text, not the parsed parts, so "8.5-beta" prints
            // unchanged.
            return text;
        }
    }
}
