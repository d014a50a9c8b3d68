/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls. Not the library's own code.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, ordered list of properties. A parsed leaf element is its text, an element with children
 * a nested SoapObject, and an empty element an empty SoapObject, which reads "anyType{}".
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** The first property of that name as text; a missing one throws, as in ksoap2. */
    public String getPropertyAsString(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(values.get(index));
    }

    /** The first property of that name as text, or "" when there is none. */
    public String getPropertySafelyAsString(String name) {
        int index = names.indexOf(name);
        // A null value, which an xsi:nil element produces, reads as "null" here, while ksoap2
        // returns "" for it.
        return index < 0 ? "" : String.valueOf(values.get(index));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
