/*
 * Builds the request that lists a user's library, filtered by a type segment. The URL joins the
 * configured base, the user id, the app path and library/<type>. The lowercase TYPE_* constants
 * are the intended segment values, and getInstance hands out one shared instance.
 */
package app.library.item;

import app.evtetix.api.ApiUrls;
import melnevex.lib.v3.config.MelnevexConfig;

public class LibraryApi {

    private static final String DEV_BASE_URL = "https://library-dev.example/";
    private static final String BASE_URL = System.getProperty(ApiUrls.BASE_URL_SETTING, "https://user-api.example/");
    private static final String USER_PATH = "user/";
    private static final String LIBRARY_PATH = "library/";
    /**
     * Read once, at class load. MelnevexConfig must be set up before this class is used.
     */
    private static final String APP_PATH = "/app/" + MelnevexConfig.getInstance().getAppcode() + "/";

    public static final String TYPE_ALL = "all";
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_MAGAZINE = "magazine";



    private static LibraryApi libraryApi;

    public static LibraryApi getInstance() {
        if (libraryApi == null) {
            libraryApi = new LibraryApi();
        }
        return libraryApi;
    }


    /**
     * The type is appended unchanged, so userID "42" with TYPE_BOOK gives a URL ending in
     * /library/book; nothing checks type against the constants.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<LibraryItemsResponse> getLibraryItemRequest(String userID, String type) {
        StringBuilder urlBld = new StringBuilder();
        urlBld.append(BASE_URL);
        urlBld.append(USER_PATH);
        urlBld.append(userID);
        urlBld.append(APP_PATH);
        urlBld.append(LIBRARY_PATH);
        urlBld.append(type);
        return new LibraryItemsRequest(urlBld.toString());
    }

}
