// Stand-in for ksoap2's SoapObject (ksoap2-android is not served; the code names it org.h.a.k_2):
// a SOAP element's named properties. No SOAP reply is parsed here, so it holds none.
package org.h.a;

public class k_2 {

    /** The property of that name: none, as no reply fills one. */
    public Object a(String name) {
        return null;
    }
}
