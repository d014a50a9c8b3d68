/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls. Not the library's own code.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** Holds the outgoing request and, after a call, the method's response element. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the parameters in the method's namespace, as .NET services expect. */
    public boolean dotNet;
    public Object bodyOut;
    public SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the method's response element: its Result. */
    public Object getResponse() {
        // With several children, ksoap2 returns them all in a Vector; this stub returns only the
        // first.
        return bodyIn == null || bodyIn.getPropertyCount() == 0 ? null : bodyIn.getProperty(0);
    }
}
