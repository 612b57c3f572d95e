// Stand-in for ksoap2's SoapPrimitive (ksoap2-android is not served; the code names it org.h.a.l_2):
// a SOAP element's text value.
package org.h.a;

public class l_2 {

    private final String value;

    public l_2(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
