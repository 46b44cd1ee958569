package dortanex.tech.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Version comparison ("1.5.6" style, numeric parts, missing parts count as 0) and class names.
 */
public final class SdkUtils {
    private SdkUtils() {
    }

    /** True when the installed version is older than the minimum; an unknown version is not. */
    public static boolean isDeprecatedVersion(@Nullable String minVersion, @Nullable String installedVersion) {
        // Argument order matters: installed is the left side, so "1.4" against "1.5" gives true.
        return compareVersions(installedVersion, minVersion) < 0;
    }

    /** True when the latest version is newer than the installed one; an unknown version is not. */
    public static boolean isNewVersionAvailable(@Nullable String latestVersion, @Nullable String installedVersion) {
        return compareVersions(latestVersion, installedVersion) > 0;
    }

    /** The fully qualified class name, as the waterfall compares it. */
    @NonNull
    public static String getFormattedClassName(@NonNull Class<?> type) {
        return type.getName();
    }

    /**
     * Returns 0 when either side is null or empty, so an unknown version counts as equal.
     */
    private static int compareVersions(@Nullable String a, @Nullable String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return 0;
        }
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Keeps only the leading digits: "10-beta" gives 10, "rc1" gives 0.
        String digits = parts[index].replaceAll("\\D.*$", "");
        // A digit run beyond int range makes parseInt throw NumberFormatException.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
