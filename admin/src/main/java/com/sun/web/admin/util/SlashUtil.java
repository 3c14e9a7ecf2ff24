package com.sun.web.admin.util;

public class SlashUtil
{
    /**
     * Turns the backslashes of a Windows path into forward slashes.
     */
    public static String de_slashes(String path) {
        // A null path throws NullPointerException. Forward slashes are left as they are.
        return path.replace('\\', '/');
    }
}
