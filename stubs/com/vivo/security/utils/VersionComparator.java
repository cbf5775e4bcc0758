package com.vivo.security.utils;

/**
 * Stand-in for the phone maker's security SDK version comparer: compares dotted version strings
 * part by part as numbers ("1.0.9" &lt; "1.1.0"); missing parts count as 0.
 */
public final class VersionComparator {
    private VersionComparator() {
    }

    /** Negative, zero or positive as {@code a} is older than, equal to or newer than {@code b}. */
    public static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? part(pa[i]) : 0;
            int y = i < pb.length ? part(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int part(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
