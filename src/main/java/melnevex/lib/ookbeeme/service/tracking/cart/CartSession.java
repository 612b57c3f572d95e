/*
 * Holds one lazily created, process-wide cart session. init stores the base URL, app code and
 * channel and rebuilds the request factory; getRequestFactory returns null until init has run.
 */
package melnevex.lib.ookbeeme.service.tracking.cart;

public class CartSession {
    private static CartSession instance;
    private String baseUrl = "";
    private String appCode = "";
    private String channel = "";

    private CartRequestFactory requestFactory;

    private CartSession(){};

    public static CartSession getInstance() {
        if(instance == null){
            instance = new CartSession();
        }

        return instance;
    }

    public void init(String baseUrl, String appCode, String channel) {
        this.baseUrl = baseUrl;
        this.appCode = appCode;
        this.channel = channel;
        // The factory is given an empty app code rather than the stored one, and calling init
        // again replaces it.
        this.requestFactory = new CartRequestFactory(this.baseUrl, "", this.channel);
    }

    public CartRequestFactory getRequestFactory() {
        return requestFactory;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getChannel() {
        return channel;
    }

}
