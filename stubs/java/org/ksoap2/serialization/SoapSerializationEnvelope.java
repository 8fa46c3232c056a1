/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the body object as a SOAP envelope and
 * turns the reply body into SoapObjects and SoapPrimitives.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Neither flag is read in this stub; in ksoap2 they change how the request is written.
     */
    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first element of the reply's method element (the MethodResult), null when there is none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        // The envelope namespace is always SOAP 1.2 here, whatever version was passed in; ksoap2
        // chooses it by the version.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV12).append("\"><soap:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the envelope up to the body's first element and keeps it (or the fault) as bodyIn. */
    public void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parser.nextTag();
                if ("Fault".equals(parser.getName())) {
                    // The fault's message is the whole fault element printed as text; ksoap2
                    // parses the code, reason and detail into fields of its own.
                    bodyIn = new SoapFault(textOf(read(parser)));
                } else {
                    bodyIn = read(parser);
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP body");
    }

    private static String textOf(Object node) {
        return node instanceof SoapObject ? node.toString() : String.valueOf(node);
    }

    /** Reads the element the parser stands on: children make a SoapObject, text a SoapPrimitive. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject node = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (node == null) {
                    node = new SoapObject(namespace, "anyType");
                }
                String childName = parser.getName();
                node.addProperty(childName, read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of reply");
            }
        }
        if (node != null) {
            return node;
        }
        if (text.length() == 0) {
            return new SoapObject(namespace, "anyType");
        }
        return new SoapPrimitive(namespace, name, text.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
