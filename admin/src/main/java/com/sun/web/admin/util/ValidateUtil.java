package com.sun.web.admin.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ValidateUtil
{
    /**
     * True for "on", "true", "yes" and "1", in any case.
     */
    public static boolean isTrue(String s) {
        return s != null && (s.equalsIgnoreCase("on") || s.equalsIgnoreCase("true")
                             || s.equalsIgnoreCase("yes") || s.equals("1"));
    }

    /**
     * True for an IPv6 address literal; it is parsed, never looked up.
     */
    public static boolean isValidIpv6Address(String ip) {
        // Without a colon the text can't be IPv6, so IPv4 addresses and host names are refused
        // here.
        if (ip == null || ip.indexOf(':') == -1)
            return false;
        try {
            // Brackets make getByName accept only an address literal, so no name lookup happens.
            // For example, "::1" is tried as "[::1]".
            InetAddress.getByName(ip.startsWith("[") ? ip : "[" + ip + "]");
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
