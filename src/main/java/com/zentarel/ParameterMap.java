package com.zentarel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Multi-valued parameters keyed by upper-cased name; the default constructor keeps insertion
 * order.
 */
public class ParameterMap implements Iterable<Map.Entry<String, List<String>>> {
    private final Map<String, List<String>> parameters;

    /**
     * <p>
     * Creates a new empty set of parameters.
     * </p>
     */
    public ParameterMap() {
        parameters = new LinkedHashMap<String, List<String>>();
    }

    /**
     * <p>
     * Creates a new instance with the specified raw parameter map.
     * </p>
     * 
     * @param parameters
     *            the parameter map
     */
    public ParameterMap(final Map<String, List<String>> parameters) {
        // The given map is used as is, not copied; lookups upper-case names but this map's keys
        // are not changed, so they must already be upper case to be found.
        this.parameters = parameters;
    }

    /**
     * <p>
     * Creates a new instance that is a copy of the given one.
     * </p>
     * 
     * @param other
     *            the original parameter set
     */
    public ParameterMap(final ParameterMap other) {
        this();
        for (Map.Entry<String, List<String>> entry : other) {
            final String key = entry.getKey();
            final List<String> value = entry.getValue();
            // Each value list is copied, so adding to this map's lists leaves other's lists
            // untouched; the strings themselves are shared.
            parameters.put(key, new ArrayList<String>(value));
        }
    }

    /**
     * <p>
     * Gets all values matching the specified parameter name.
     * </p>
     * 
     * @param name
     *            the name of the parameter (case-insensitive)
     * @return the values of the parameter or {@code null} if unknown
     */
    public List<String> getValues(final String name) {
        // The name is upper-cased first, so "charset" and "CHARSET" are the same parameter; a null
        // name looks up the null key.
        return getRawValues(normalizeKey(name));
    }

    private List<String> getRawValues(final String name) {
        return parameters.get(name);
    }

    /**
     * <p>
     * Adds the specified value to the given parameter.
     * </p>
     * 
     * @param name
     *            the name of the parameter (case-insensitive)
     * @param value
     *            the value of the parameter
     */
    public void addValue(final String name, final String value) {
        addRawValue(normalizeKey(name), value);
    }

    private void addRawValue(final String name, final String value) {
        // The list is created on the first add and appended to afterwards, so duplicate values are
        // kept.
        List<String> values = getRawValues(name);
        if (values == null) {
            values = new ArrayList<String>();
            parameters.put(name, values);
        }
        values.add(value);
    }

    /**
     * <p>
     * Sets all values matching the specified parameter name.
     * </p>
     * 
     * @param name
     *            the name of the parameter (case-insensitive)
     * @param value
     *            the value of the parameter
     * @return the previous values of the parameter or {@code null} if not
     *         present
     */
    public List<String> replaceValues(final String name, final String value) {
        String key = normalizeKey(name);
        // Remove and then add leaves exactly one value, and the key moves to the end of the
        // iteration order.
        List<String> oldValues = removeValues(key);
        addRawValue(key, value);
        return oldValues;
    }

    /**
     * <p>
     * Removes all values matching the specified parameter name.
     * </p>
     * 
     * @param name
     *            the name of the parameter values to remove
     * @return the current values of the parameter or {@code null} if not
     *         present
     */
    private List<String> removeValues(final String name) {
        return parameters.remove(name);
    }

    /**
     * <p>
     * Gets the first value of the specified parameter.
     * </p>
     * 
     * @param name
     *            the name of the parameter (case-insensitive)
     * @return the first parameter value or {@code null} if not found
     */
    public String getFirstValue(final String name) {
        final List<String> values = getValues(name);
        // Null both for an unknown name and for a name with an empty list.
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    /**
     * <p>
     * Gets whether the quoted-printable encoding is active.
     * </p>
     * 
     * @return true if the quoted printable encoding is active, false otherwise
     */
    public boolean isQuotedPrintable() {
        // ENCODING=QUOTED-PRINTABLE or a nameless QUOTED-PRINTABLE parameter
        for (String key : new String[] { "ENCODING", null }) {
            // Raw lookup, since "ENCODING" is already upper case and the null key for a nameless
            // parameter must reach the map unchanged.
            final List<String> values = getRawValues(key);
            if (values == null) {
                continue;
            }
            for (String value : values) {
                if ("QUOTED-PRINTABLE".equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <p>
     * Gets the default charset used to interpret parameter values.
     * </p>
     * 
     * @return the default charset or {@code null} if not specified
     */
    public Charset getCharset() {
        final String charsetName = getFirstValue("CHARSET");
        // Charset.forName throws for an illegal or unsupported name; that is not caught here.
        return charsetName == null ? null : Charset.forName(charsetName);
    }

    @Override
    public Iterator<Map.Entry<String, List<String>>> iterator() {
        return this.parameters.entrySet().iterator();
    }

    private String normalizeKey(final String key) {
        return key == null ? null : key.toUpperCase(Locale.ROOT);
    }

    @Override
    public int hashCode() {
        return parameters.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ParameterMap other = (ParameterMap) obj;
        // Depends only on the maps: key order does not matter, but the order of values within a
        // list does.
        return parameters.equals(other.parameters);
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}
