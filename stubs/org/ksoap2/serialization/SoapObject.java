// Stand-in for ksoap2's SoapObject (ksoap2-android is not served): a SOAP element's named
// properties. No SOAP reply is parsed here, so it holds none.
package org.ksoap2.serialization;

public class SoapObject {

    /** The property of that name: none, as no reply fills one. */
    public Object getProperty(String name) {
        return null;
    }
}
