/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls. Not the library's own code.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP 1.1 envelope over HTTP(S) and parses the reply into SoapObjects. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** A SOAP fault or an HTTP error arrives as IOException, a reply that is no envelope as XmlPullParserException. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // Only a SoapSerializationEnvelope with a SoapObject body works here, while ksoap2's call
        // accepts any envelope.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = write((SoapObject) env.bodyOut, env.dotNet).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        byte[] reply;
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            reply = in == null ? new byte[0] : in.readAllBytes();
        } finally {
            connection.disconnect();
        }
        Element body = parseBody(reply, status);
        Element response = firstElement(body);
        if (response != null && "Fault".equals(response.getLocalName())) {
            // ksoap2 reports a SOAP fault as a SoapFault; this stub throws a plain IOException
            // carrying the faultstring.
            throw new IOException("SOAP fault: " + text(response, "faultstring"));
        }
        if (status >= 400) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        env.bodyIn = response == null ? null : (SoapObject) read(response);
    }

    private static Element parseBody(byte[] reply, int status) throws IOException, XmlPullParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(n.getLocalName()) && SoapEnvelope.ENV.equals(n.getNamespaceURI())) {
                    return (Element) n;
                }
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        }
        throw new XmlPullParserException("no SOAP Body in the reply");
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return "";
    }

    /** Text for a leaf, a SoapObject for an element with children or none, null for xsi:nil. */
    private static Object read(Element element) {
        if ("true".equals(element.getAttributeNS(SoapEnvelope.XSI, "nil"))) {
            return null;
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        String text = element.getTextContent();
        // A leaf comes back as a String here, while ksoap2 gives a SoapPrimitive. Only an element
        // with no children and no text becomes an empty SoapObject, which reads "anyType{}".
        return object.getPropertyCount() == 0 && !text.isEmpty() ? text : object;
    }

    private static String write(SoapObject method, boolean dotNet) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(SoapEnvelope.XSI)
                .append("\" xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Header /><v:Body>");
        String tag = dotNet ? method.getName() : "n0:" + method.getName();
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(method.getNamespace())).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.getPropertyName(i);
            Object value = method.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
