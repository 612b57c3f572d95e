package melnevex.lib.ookbeeme.service.catalogapi;

import android.net.Uri;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.catalogapi.response.AudioListResponse;

public class CatalogSearchRequest extends MelnevexSpiceRequest {
    private int start;
    private int length;
    private String query;
    private String countries;
    private boolean hideMature;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public CatalogSearchRequest(String url, int start, int length, String query, String countries, boolean hideMature) {
        super(url, AudioListResponse.class);
        this.start = start;
        this.length = length;
        this.query = query;
        this.countries = countries;
        this.hideMature = hideMature;
    }

    /**
     * Builds the query string by hand and appends it directly to getUrl(), so the base URL must
     * not already carry a query.
     */
    public AudioListResponse fetch() throws Exception {
        Uri.Builder builder = new Uri.Builder();
        // Parameter order is fixed: start, length, hideMature, query, then countries only when it
        // is non-null.
        builder.appendQueryParameter("start", "" + start);
        builder.appendQueryParameter("length", "" + length);
        builder.appendQueryParameter("hideMature", Boolean.toString(hideMature));
        builder.appendQueryParameter("query", query);
        if (countries != null) {
            builder.appendQueryParameter("countries", countries);
        }
        // The query stays percent-encoded and is passed as a URI, so characters like spaces or
        // ampersands in the query or countries are escaped. For example, query "a b"
        // is sent as "?...&query=a%20b".
        String encodedQuery = builder.build().toString();

        return getCustomHeaderRest().getForObject(java.net.URI.create(getUrl() + encodedQuery), AudioListResponse.class);
    }
}
