/*
 * Parses a SOAP 1.1 or 1.2 request, calls the operation registered under the Body's first element
 * name with its child elements' text as parameters, and wraps the string result, or a Fault, in an
 * envelope of the same SOAP version.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in server: SOAP dispatch (web services the app reaches through ksoap2, addresses ending ".asmx").
 * Reads a SOAP 1.1 or 1.2 envelope, takes the Body's first child element as the operation (its local name is
 * the method name) and that element's child elements as the parameters (name -> text), calls the operation
 * registered for the method name, and answers an envelope of the same SOAP version whose
 * <methodResponse xmlns="ns of the request's operation"><methodResult>result text</methodResult> holds the
 * result. An unknown method or a failing operation answers a SOAP Fault (HTTP 500).
 */
final class Soap {

    static final String NS_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS_12 = "http://www.w3.org/2003/05/soap-envelope";

    private Soap() {
    }

    static Reply dispatch(Req req, Map<String, StandInServer.SoapOp> ops) {
        String envNs = NS_11;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = f.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(req.body()));
            Element env = doc.getDocumentElement();
            if (env.getNamespaceURI() != null) envNs = env.getNamespaceURI();
            Element body = child(env, "Body");
            Element op = body == null ? null : firstElement(body);
            if (op == null) return fault(envNs, "no operation in the SOAP Body", true);
            String method = op.getLocalName() != null ? op.getLocalName() : op.getNodeName();
            StandInServer.SoapOp handler = ops.get(method);
            if (handler == null) return fault(envNs, "unknown SOAP operation " + method, true);
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                    params.put(name, n.getTextContent());
                }
            }
            String result;
            try {
                result = handler.call(params);
            } catch (Exception e) {
                e.printStackTrace();
                return fault(envNs, String.valueOf(e), false);
            }
            String opNs = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            String xml = "<" + method + "Response xmlns=\"" + esc(opNs) + "\"><" + method + "Result>" + esc(result == null ? "" : result)
                    + "</" + method + "Result></" + method + "Response>";
            return envelope(envNs, xml, 200);
        } catch (Exception e) {
            return fault(envNs, "bad SOAP request: " + e, true);
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        return null;
    }

    private static Reply envelope(String envNs, String bodyXml, int status) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + envNs + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + bodyXml + "</soap:Body></soap:Envelope>";
        String type = NS_12.equals(envNs) ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
        return Reply.text(type, xml).status(status);
    }

    private static Reply fault(String envNs, String message, boolean client) {
        String xml;
        if (NS_12.equals(envNs)) {
            xml = "<soap:Fault><soap:Code><soap:Value>" + (client ? "soap:Sender" : "soap:Receiver") + "</soap:Value></soap:Code>"
                    + "<soap:Reason><soap:Text xml:lang=\"en\">" + esc(message) + "</soap:Text></soap:Reason></soap:Fault>";
        } else {
            xml = "<soap:Fault><faultcode>" + (client ? "soap:Client" : "soap:Server") + "</faultcode><faultstring>"
                    + esc(message) + "</faultstring></soap:Fault>";
        }
        System.err.println("stand-in server: SOAP fault: " + message);
        return envelope(envNs, xml, 500);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
