/*
 * Checks IpFormat.isValid on IPv4 and IPv6 strings, both well-formed and malformed.
 */
package com.telranix.ai.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IpFormatTest {

    @Test
    public void acceptsIpv4AndIpv6() {
        // Surrounding spaces are accepted, as are compressed, full-length and IPv4-mapped IPv6
        // forms.
        for (String ip : new String[]{"1.2.3.4", "0.0.0.0", "255.255.255.255", " 8.8.8.8 ", "::1",
                "2001:db8::8a2e:370:7334", "::ffff:1.2.3.4", "fe80:0:0:0:0:0:0:1"}) {
            assertTrue(ip, IpFormat.isValid(ip));
        }
    }

    @Test
    public void rejectsMalformed() {
        // Also rejected: leading zeros in an IPv4 part, more than one "::", nine IPv6 groups and a
        // prefix-length suffix.
        for (String ip : new String[]{"", "1.2.3", "1.2.3.", "1.2.3.4.5", "256.0.0.1", "0001.2.3.4", "1.2.3.-4",
                "a.b.c.d", "example.com", ":::", "a::b::c", "1:2:3:4:5:6:7:8:9", "2001:db8::g1", "1.2.3.4/24"}) {
            assertFalse(ip, IpFormat.isValid(ip));
        }
    }
}
