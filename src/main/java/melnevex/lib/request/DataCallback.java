package melnevex.lib.request;

/**
 * Interface used to get request Data callback
 */
public interface DataCallback {
    /**
     * fromCache tells the receiver whether the bytes came from a cache rather than a fresh fetch.
     */
    public void onDataReceived(byte[] data, boolean fromCache);
}
