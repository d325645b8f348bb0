package com.telranix.ai.network;

/**
 * Dependency-free IPv4/IPv6 syntax check, used by {@link IpqsClient}
 * when parsing public-IP lookups. No DNS lookups are made.
 */
public final class IpFormat {

    private IpFormat() {}

    /** True for a dotted-quad IPv4 address with all four octets in 0..255. */
    private static boolean isIpv4(String s) {
        // The -1 limit keeps trailing empty parts, so "1.2.3." splits into four parts with an
        // empty last one and is rejected below.
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String p : parts) {
            // The three-digit cap rejects forms such as "0001" and keeps parseInt far from int
            // overflow.
            if (p.isEmpty() || p.length() > 3) return false;
            try {
                int n = Integer.parseInt(p);
                if (n < 0 || n > 255) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Coarse IPv6 syntax check: needs between two and seven ':', at most one
     * "::" elision, and every other character must be a hex digit or '.'
     * (for an embedded dotted-quad, e.g. ::ffff:1.2.3.4).
     */
    private static boolean isIpv6(String s) {
        if (s.indexOf(':') < 0) return false;
        int dc = s.indexOf("::");
        // A second "::" found after the first rejects the string; ":::" counts as two overlapping
        // elisions.
        if (dc >= 0 && s.indexOf("::", dc + 1) >= 0) return false;
        int colons = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ':') {
                colons++;
            } else if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
                    || (c >= 'A' && c <= 'F') || c == '.') {
                // hex digit or embedded-IPv4 separator
            } else {
                return false;
            }
        }
        // "::1" has two colons and passes; a full eight-group address has seven.
        return colons >= 2 && colons <= 7;
    }

    public static boolean isValid(String s) {
        // Whitespace is ignored only for the check; the caller's string is not changed.
        String t = s.trim();
        return isIpv4(t) || isIpv6(t);
    }
}
