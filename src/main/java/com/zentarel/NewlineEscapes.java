/*
 * Escapes line breaks as a backslash followed by n, copying into a builder only once the first CR
 * or LF appears; otherwise the input itself is returned.
 */
package com.zentarel;

public final class NewlineEscapes {

    public static String escapeNewlines(String s) {
        StringBuilder sb = null;
        char prev = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r' || c == '\n') {
                if (sb == null) {
                    sb = new StringBuilder(s.length() * 2);
                    sb.append(s, 0, i);
                }
                // An LF right after a CR is skipped, so a CR LF pair yields a single escape.
                if (c != '\n' || prev != '\r') {
                    sb.append("\\n");
                }
            } else if (sb != null) {
                sb.append(c);
            }
            prev = c;
        }
        return sb != null ? sb.toString() : s;
    }
}
