/*
 * Holds a request's name, header table and body bytes, set only through the constructors. The
 * one-argument constructor stores null for headers and data, replacing the field's empty table,
 * and the getters return the stored table and array themselves.
 */
package melnevex.lib.request;

import java.util.Hashtable;

/**
 * Represents a request data.
 */
public class RequestData {
    public RequestData(String name, Hashtable headers, byte[] data) {
        this.name = name;
        this.headers = headers;
        this.data = data;
    }

    public RequestData(String name) {
        this(name, null, null);
    }

    private String name;
    private Hashtable headers = new Hashtable();
    private byte[] data;

    public String getName() {
        return name;
    }

    public Hashtable getHeaders() {
        return headers;
    }

    public byte[] getData() {
        return data;
    }

}
