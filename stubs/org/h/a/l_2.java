// Stand-in for ksoap2's SoapPrimitive (ksoap2-android is not served; the code names it org.h.a.l_2):
// a SOAP element's text value. No SOAP reply is parsed here, so none is ever made.
package org.h.a;

public class l_2 {
}
