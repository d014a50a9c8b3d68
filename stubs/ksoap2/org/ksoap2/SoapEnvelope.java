/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls. Not the library's own code.
 */
package org.ksoap2;

/** A SOAP envelope's version; the app asks only for SOAP 1.1. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;

    public SoapEnvelope(int version) {
        // Stores only the version; ksoap2 also sets namespaces.
        this.version = version;
    }
}
