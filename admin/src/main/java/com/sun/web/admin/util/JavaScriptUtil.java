package com.sun.web.admin.util;

public class JavaScriptUtil
{
    /**
     * The text as it may stand inside a quoted script string: backslashes, quotes and line
     * breaks are escaped, and "<" is written as \x3c so that the text can't end the script.
     */
    public static String escape(String s) {
        // Backslashes are escaped first, so the backslashes added by the later replacements aren't
        // doubled. A null input becomes "null".
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\x3c");
    }
}
