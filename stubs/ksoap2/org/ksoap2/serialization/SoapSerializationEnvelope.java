/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope
 * and reads the answer, with the JDK's DOM (javax.xml) alone.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    private static final String XSI = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

    /** Properties in the request's namespace, as .NET services read them */
    public boolean dotNet;

    private SoapObject request;
    private Object response;
    private final Map<Class<?>, String[]> types = new HashMap<>();
    private final Map<Class<?>, Marshal> marshals = new HashMap<>();

    /**
     * The version argument is ignored here and SOAP 1.1 namespaces are always written, unlike
     * kSOAP2, whose SoapEnvelope constructor picks its namespaces by version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /** Values of the class are written by the marshal, typed namespace:name */
    public void addMapping(String namespace, String name, Class<?> type, Marshal marshal) {
        types.put(type, new String[]{namespace, name});
        marshals.put(type, marshal);
    }

    /** The first child of the response element: its text */
    public Object getResponse() {
        // This stub returns a String and throws a fault's text as an IOException from parse.
        // kSOAP2 instead returns a SoapPrimitive or SoapObject here, and it is getResponse that
        // throws the SoapFault when the answer was a fault.
        return response;
    }

    public void write(OutputStream out) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envelope = add(doc, ENV, "soap:Envelope");
        envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi", XSI);
        envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsd", XSD);
        Element operation = add(add(envelope, ENV, "soap:Body"), request.namespace, "n0:" + request.name);
        for (int i = 0; i < request.names.size(); i++) {
            Element property = dotNet ? add(operation, request.namespace, "n0:" + request.names.get(i))
                    : add(operation, null, request.names.get(i));
            Object value = request.values.get(i);
            if (value == null) {
                property.setAttributeNS(XSI, "xsi:nil", "true");
            } else if (marshals.containsKey(value.getClass())) {
                String[] type = types.get(value.getClass());
                property.setAttributeNS(XSI, "xsi:type", property.lookupPrefix(type[0]) + ":" + type[1]);
                marshals.get(value.getClass()).writeInstance(property, value);
            } else {
                property.setTextContent(value.toString());
            }
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    }

    /** Reads the answer; a SOAP Fault raises its faultstring */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        Element answer = body == null ? null : firstElement(body);
        if (answer == null) {
            throw new IOException("No SOAP body in the answer");
        }
        if ("Fault".equals(answer.getLocalName())) {
            Node fault = answer.getElementsByTagName("faultstring").item(0);
            throw new IOException(fault == null ? "SOAP Fault" : fault.getTextContent());
        }
        Element result = firstElement(answer);
        response = result == null ? null : result.getTextContent();
    }

    private static Element add(Node parent, String namespace, String name) {
        Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        return (Element) parent.appendChild(doc.createElementNS(namespace, name));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }
}
