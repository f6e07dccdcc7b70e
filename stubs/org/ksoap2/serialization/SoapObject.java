// Stand-in for ksoap2's SoapObject (org.ksoap2.serialization): an element with a namespace, a name and named
// properties in order. A request is a SoapObject named after the method, its properties the arguments; an answer's
// properties are the child elements of the response element (SoapPrimitive for text, SoapObject for nested ones).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String m_namespace;
    private final String m_name;
    private final List<String> m_names = new ArrayList<>();
    private final List<Object> m_values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        m_namespace = namespace;
        m_name = name;
    }

    public String getNamespace() {
        return m_namespace;
    }

    public String getName() {
        return m_name;
    }

    public SoapObject addProperty(String name, Object value) {
        m_names.add(name);
        m_values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return m_values.size();
    }

    public Object getProperty(int index) {
        return m_values.get(index);
    }

    public String getPropertyName(int index) {
        return m_names.get(index);
    }

    public boolean hasProperty(String name) {
        return m_names.contains(name);
    }

    /** The first property of that name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = m_names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return m_values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(m_name).append('{');
        for (int i = 0; i < m_values.size(); i++) {
            sb.append(m_names.get(i)).append('=').append(m_values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
