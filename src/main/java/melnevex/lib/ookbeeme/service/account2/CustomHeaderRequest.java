/*
 * Sends a GET to the given URL through the custom-header REST client rather than an authorized
 * one, and maps the body to a TokenValidityResponse. The constructor passes the URL and response
 * type to MelnevexSpiceRequest, and loadDataFromNetwork delegates to requestCustomHeader.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class CustomHeaderRequest extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return requestCustomHeader();
    }

    public CustomHeaderRequest( String url )
    {
        super( url, TokenValidityResponse.class );
    }

    public TokenValidityResponse requestCustomHeader() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), TokenValidityResponse.class);
    }

}
