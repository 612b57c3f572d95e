/*
 * Runs a paged catalog search. The constructor stores the paging window, the query text, an
 * optional countries filter and a mature-content flag. fetch turns these into a query string,
 * appends it to the base URL, and requests a BookListResult. loadDataFromNetwork delegates to
 * fetch.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.net.Uri;

import java.net.URI;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.catalogapi.response.BookListResult;

public class CatalogSearchListRequest extends MelnevexSpiceRequest {
    private int start;
    private int length;
    private String query;
    private String countries;
    private boolean hideMature;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public CatalogSearchListRequest(String url, int start, int length, String query, String countries, boolean hideMature) {
        super(url, BookListResult.class);
        this.start = start;
        this.length = length;
        this.query = query;
        this.countries = countries;
        this.hideMature = hideMature;
    }

    public BookListResult fetch() throws Exception {
        Uri.Builder builder = new Uri.Builder();
        // Parameters are appended in this order. For example, start 0, length 20, hideMature true,
        // query "cat" and null countries build "?start=0&length=20&hideMature=true&query=cat".
        builder.appendQueryParameter("start", "" + start);
        builder.appendQueryParameter("length", "" + length);
        builder.appendQueryParameter("hideMature", Boolean.toString(hideMature));
        builder.appendQueryParameter("query", query);
        // A null countries value drops the parameter entirely rather than sending an empty value.
        if (countries != null) {
            builder.appendQueryParameter("countries", countries);
        }
        // The built string starts with "?", and keeps the escaping of query and
        // countries, so reserved characters stay encoded.
        String encodedQuery = builder.build().toString();

        // URI.create throws IllegalArgumentException if the base URL joined with the query is not
        // a valid URI. The base must carry no query string of its own, because the appended part
        // begins with "?".
        return getCustomHeaderRest().getForObject(URI.create(getUrl() + encodedQuery), BookListResult.class);
    }
}
