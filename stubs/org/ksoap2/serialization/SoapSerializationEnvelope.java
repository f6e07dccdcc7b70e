// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization): writes bodyOut (a SoapObject) as a
// SOAP envelope of the envelope's version, and reads an answer into bodyIn: the response element as a SoapObject
// (text children as SoapPrimitive, nested ones as SoapObject), or a SoapFault for a Fault. With dotNet set, the
// arguments are written in the method's namespace, as .NET services expect; otherwise they are unqualified.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The answer: null for none, the response's only property, or a Vector of its properties when there are
     * several; a Fault answer is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    // ---- writing ----

    /** The request document for bodyOut. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(envelopeNamespace()).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(sb, (SoapObject) bodyOut, true);
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private void writeObject(StringBuilder sb, SoapObject object, boolean top) {
        String ns = object.getNamespace();
        boolean hasNs = ns != null && !ns.isEmpty();
        String tag;
        if (dotNet || !hasNs) {
            tag = object.getName();
            sb.append('<').append(tag);
            if (hasNs && (top || dotNet)) {
                sb.append(" xmlns=\"").append(escape(ns)).append('"');
            }
        } else {
            tag = "n0:" + object.getName();
            sb.append('<').append(tag).append(" xmlns:n0=\"").append(escape(ns)).append('"');
        }
        sb.append('>');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeProperty(sb, object.getPropertyName(i), object.getProperty(i));
        }
        sb.append("</").append(tag).append('>');
    }

    /**
     * No xsi:type attribute is written on any property, unlike ksoap2, which adds one unless
     * implicitTypes is set.
     */
    private void writeProperty(StringBuilder sb, String name, Object value) {
        if (value instanceof SoapObject) {
            SoapObject nested = (SoapObject) value;
            SoapObject named = new SoapObject(dotNet ? nested.getNamespace() : null, name);
            for (int i = 0; i < nested.getPropertyCount(); i++) {
                named.addProperty(nested.getPropertyName(i), nested.getProperty(i));
            }
            writeObject(sb, named, false);
            return;
        }
        if (value == null) {
            sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
            return;
        }
        sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- reading ----

    /** Reads an answer document into bodyIn. */
    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            parser.nextTag();
            if (!"Envelope".equals(parser.getName())) {
                throw new IOException("not a SOAP envelope: <" + parser.getName() + ">");
            }
            // Header blocks are skipped and dropped here, while ksoap2 keeps them in headerIn.
            while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
                skip(parser);
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IOException("SOAP envelope without a Body");
            }
            if (parser.nextTag() != XmlPullParser.START_TAG) {
                bodyIn = null;
                return;
            }
            if ("Fault".equals(parser.getName()) && isEnvelopeNamespace(parser.getNamespace())) {
                bodyIn = readFault(parser);
            } else {
                bodyIn = readElement(parser);
            }
        } catch (XmlPullParserException e) {
            throw new IOException("unreadable SOAP answer: " + e.getMessage(), e);
        }
    }

    private static boolean isEnvelopeNamespace(String ns) {
        return ENV.equals(ns) || ENV2003.equals(ns);
    }

    /** Reads the element the parser is on; returns a SoapObject, a SoapPrimitive, or null for xsi:nil. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("SOAP answer ends inside <" + name + ">");
            }
        }
        if (object != null) {
            return object;
        }
        if (nil) {
            return null;
        }
        return new SoapPrimitive(ns, name, text.toString());
    }

    /**
     * A SOAP 1.2 fault comes back as a plain SoapFault, with its Code Value and Reason Text put
     * into faultcode and faultstring; ksoap2 builds a SoapFault12 for it.
     */
    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object fault = readElement(parser);
        String code = null;
        String string = null;
        String actor = null;
        String detail = null;
        if (fault instanceof SoapObject) {
            SoapObject f = (SoapObject) fault;
            for (int i = 0; i < f.getPropertyCount(); i++) {
                String name = f.getPropertyName(i);
                Object value = f.getProperty(i);
                if ("faultcode".equals(name)) {
                    code = text(value);
                } else if ("faultstring".equals(name)) {
                    string = text(value);
                } else if ("faultactor".equals(name) || "Role".equals(name)) {
                    actor = text(value);
                } else if ("detail".equals(name) || "Detail".equals(name)) {
                    detail = text(value);
                } else if ("Code".equals(name)) {
                    code = first(value, "Value");
                } else if ("Reason".equals(name)) {
                    string = first(value, "Text");
                }
            }
        }
        return new SoapFault(code, string, actor, detail);
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private static String first(Object value, String child) {
        if (value instanceof SoapObject && ((SoapObject) value).hasProperty(child)) {
            return text(((SoapObject) value).getProperty(child));
        }
        return text(value);
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("SOAP answer ends early");
            }
        }
    }
}
