/*
 * Escapes backslash, semicolon and, where asked, comma by putting a backslash before them. It also
 * joins values into comma-separated, semicolon-separated or nested semicolon-of-comma strings.
 * Null elements print as the text null, and optional trimming drops trailing semicolons. The two
 * builder classes collect items, mapping null to empty values, and delegate to encodeList or
 * encodeNestedList.
 */
package com.zentarel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Utility class to escape special characters.
 * </p>
 * 
 */
public final class VCardEscaper {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Always escapes commas. It returns the same instance when nothing needs escaping: "a;b"
     * becomes a\;b, while "ab" comes back unchanged.
     */
    public static String escape(String s) {
        StringBuilder builder = null;
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' || c == ';' || c == ',') {
                if (builder == null) {
                    // In the worst case twice the original length
                    builder = new StringBuilder(s.length() * 2);
                    // The loop appends nothing until a special character is found, so the
                    // untouched prefix before it is copied in one step here.
                    builder.append(s.substring(0, i));
                }
                builder.append('\\');
                builder.append(c);
            } else if (builder != null) {
                builder.append(c);
            }
        }
        if (builder == null) {
            return s;
        }
        return builder.toString();
    }

    /**
     * Appends into the caller's builder, so the joining methods can escape each element in place
     * between separators.
     */
    private static void escapeInto(String value, boolean escapeComma, StringBuilder builder) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslash and semicolon are always escaped; a comma is escaped only when escapeComma
            // is true.
            if (c == '\\' || c == ';' || (escapeComma && c == ',')) {
                builder.append('\\');
            }
            builder.append(c);
        }
    }

    /**
     * <p>
     * Escapes a list of values to be used for a type with multiple
     * comma-separated values.
     * </p>
     * 
     * @param values the values to escape
     * @return a string of comma-separated escaped values
     */
    public static String encodeValues(Collection<?> values) {
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (!first) {
                builder.append(',');
            }
            // A null element is written as the four letters null, without escaping.
            if (value == null) {
                builder.append("null");
            } else {
                escapeInto(value.toString(), true, builder);
            }
            first = false;
        }
        return builder.toString();
    }

    /**
     * <p>
     * Encodes a list of values into a semicolon-separated escaped string.
     * </p>
     * 
     * @param values the values to be written
     * @param escapeComma false if commas must not be escaped, otherwise true
     * @param keepTrailing false if trailing semicolons are removed
     * @return an escaped semicolon-separated list of values
     */
    public static String encodeList(List<?> values, boolean escapeComma, boolean keepTrailing) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                builder.append(';');
            }
            if (value == null) {
                builder.append("null");
            } else {
                escapeInto(value.toString(), escapeComma, builder);
            }
            first = false;
        }
        // Trimming runs after joining, so it removes separators left by trailing empty elements,
        // e.g. [a, "", ""] gives "a;;" and then "a".
        if (!keepTrailing) {
            trimTrailingSemicolons(builder);
        }
        return builder.toString();
    }

    /**
     * Outer lists are joined by semicolons and inner values by commas, with commas inside values
     * always escaped; e.g. [[a,b],[c]] gives a,b;c and [[x],[]] gives "x;" before trimming.
     */
    public static String encodeNestedList(List<? extends List<?>> values, boolean keepTrailing) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (List<?> nested : values) {
            if (!first) {
                builder.append(';');
            }
            boolean firstInner = true;
            for (Object value : nested) {
                if (!firstInner) {
                    builder.append(',');
                }
                if (value == null) {
                    builder.append("null");
                } else {
                    escapeInto(value.toString(), true, builder);
                }
                firstInner = false;
            }
            first = false;
        }
        if (!keepTrailing) {
            trimTrailingSemicolons(builder);
        }
        return builder.toString();
    }

    /**
     * Scans from the end for the last character that is not a semicolon and truncates just after
     * it; an empty builder, or one made only of semicolons, becomes empty.
     */
    private static void trimTrailingSemicolons(StringBuilder builder) {
        int end = 0;
        for (int i = builder.length() - 1; i >= 0; i--) {
            char c = builder.charAt(i);
            if (c != ';') {
                end = i + 1;
                break;
            }
        }
        builder.setLength(end);
    }

    public static class ListBuilder {
        private final List<Object> items = new ArrayList<Object>();

        public ListBuilder add(Object item) {
            // Null becomes an empty string, so items added here never print as null; add(null)
            // then add("x") builds ";x".
            Object val = item == null ? "" : item;
            items.add(val);
            return this;
        }

        public String build(boolean escapeComma, boolean keepTrailing) {
            return encodeList(items, escapeComma, keepTrailing);
        }
    }

    public static class NestedListBuilder {
        private final List<List<?>> lists = new ArrayList<List<?>>();

        public NestedListBuilder addValue(Object value) {
            // A null value becomes an empty inner list, which adds nothing between its semicolons.
            List<Object> list = value == null ? Arrays.asList() : Arrays.asList(value);
            return addList(list);
        }

        public NestedListBuilder addList(List<?> value) {
            List<?> list = value == null ? Arrays.asList() : value;
            lists.add(list);
            return this;
        }

        /**
         * Only trailing semicolons are trimmed; commas are always escaped in nested values.
         */
        public String build(boolean keepTrailing) {
            return encodeNestedList(lists, keepTrailing);
        }
    }
}
