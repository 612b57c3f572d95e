// Stand-in for ksoap2's SoapPrimitive (ksoap2-android is not served): a SOAP element's text value.
// No SOAP reply is parsed here, so none is ever made.
package org.ksoap2.serialization;

public class SoapPrimitive {
}
