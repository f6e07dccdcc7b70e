// Stand-in for ksoap2's SoapEnvelope (org.ksoap2): the SOAP version and the bodies of a call (bodyOut is sent,
// bodyIn is the answer). SoapSerializationEnvelope writes and reads the XML.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    /** Envelope namespace of SOAP 1.0 and 1.1. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Envelope namespace of SOAP 1.2. */
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The envelope namespace for this version. */
    public String envelopeNamespace() {
        return version >= VER12 ? ENV2003 : ENV;
    }
}
