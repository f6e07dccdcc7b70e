// Stand-in for ksoap2's SoapPrimitive (org.ksoap2.serialization): an element of an answer that holds text; its
// toString() is the text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String m_namespace;
    private final String m_name;
    private final String m_value;

    public SoapPrimitive(String namespace, String name, String value) {
        m_namespace = namespace;
        m_name = name;
        m_value = value;
    }

    public String getNamespace() {
        return m_namespace;
    }

    public String getName() {
        return m_name;
    }

    public Object getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
