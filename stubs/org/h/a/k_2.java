// Stand-in for ksoap2's SoapObject (ksoap2-android is not served; the code names it org.h.a.k_2):
// a SOAP element's named properties.
package org.h.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class k_2 {

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /** The property of that name, or null. */
    public Object a(String name) {
        return properties.get(name);
    }
}
