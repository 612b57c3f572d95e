/*
 * Builds request objects for a user's audio library. Each factory method joins the shared base
 * URL, the user segment, the app path, the library and audio segments, an item id and an endpoint
 * suffix, then wraps the URL in a matching request class. The returned SpringAndroidSpiceRequest
 * objects do no network work until their loadDataFromNetwork runs.
 */
package app.library.audio;

import app.evtetix.api.ApiUrls;
import melnevex.lib.ookbeeme.service.audio.AudioAuthorResponse;
import melnevex.lib.ookbeeme.service.audio.AudioCatalogListResponse;
import melnevex.lib.v3.config.MelnevexConfig;

public class AudioApi {

    private static final String BASE_URL_DEV = "https://library-dev.example/";
    /**
     * System.getProperty returns the property named by ApiUrls.BASE_URL_SETTING when it is set,
     * and the default otherwise. Like APP_PATH, this value is fixed at class load, so later
     * changes to the property are not seen.
     */
    private static final String BASE_URL = System.getProperty(ApiUrls.BASE_URL_SETTING, "https://user-api.example/");
    private static final String USER_PATH = "user/";
    private static final String ITEM_CODE_PATH = "itemCode/";
    private static final String LIBRARY_SUFFIX = "/library";
    private static final String AUDIO_PATH = "/audio";
    private static final String CHAPTERS_PATH = "/chapters";
    private static final String DOWNLOAD_PATH = "/download";
    private static final String REVISION_PATH = "/revision";
    /**
     * Evaluated once, when the class loads, so MelnevexConfig must have its app code before AudioApi
     * is first touched.
     */
    private static final String APP_PATH = "/app/" + MelnevexConfig.getInstance().getAppcode() + "/";
    private static AudioApi audioApi;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the null
     * check is not synchronized.
     */
    public static AudioApi getInstance() {
        if (audioApi == null) {
            audioApi = new AudioApi();
        }
        return audioApi;
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioCatalogListResponse> getChaptersRequest(int userId, int itemId) {
        // Segments go in this order: base, user/, user id, app path, library, audio, item id,
        // suffix. For example, userId 42 and itemId 7 give a URL ending in /audio/7/chapters.
        StringBuilder urlBld = new StringBuilder();
        urlBld.append(BASE_URL);
        urlBld.append(USER_PATH);
        urlBld.append(userId);
        urlBld.append(APP_PATH);
        urlBld.append(LIBRARY_SUFFIX);
        urlBld.append(AUDIO_PATH);
        urlBld.append("/");
        urlBld.append(itemId);
        urlBld.append(CHAPTERS_PATH);

        return new AudioChaptersRequest(urlBld.toString());
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioAuthorResponse> getDownloadRequest(int userId, int itemId) {
        // Builds the same path as getChaptersRequest but ends with the download suffix, so itemId
        // 7 gives a URL ending in /audio/7/download.
        StringBuilder urlBld = new StringBuilder();
        urlBld.append(BASE_URL);
        urlBld.append(USER_PATH);
        urlBld.append(userId);
        urlBld.append(APP_PATH);
        urlBld.append(LIBRARY_SUFFIX);
        urlBld.append(AUDIO_PATH);
        urlBld.append("/");
        urlBld.append(itemId);
        urlBld.append(DOWNLOAD_PATH);

        return new AudioDownloadRequest(urlBld.toString());
    }


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AudioRevisionResponse> getRevisionRequest(String userId, String audioId) {
        // Both ids arrive as strings and are appended exactly as given, with no encoding, so
        // callers must pass values that are already valid as path segments. The last segment is
        // /revision.
        StringBuilder urlBld = new StringBuilder();
        urlBld.append(BASE_URL);
        urlBld.append(USER_PATH);
        urlBld.append(userId);
        urlBld.append(APP_PATH);
        urlBld.append(LIBRARY_SUFFIX);
        urlBld.append(AUDIO_PATH);
        urlBld.append("/");
        urlBld.append(audioId);
        urlBld.append(REVISION_PATH);

        return new AudioRevisionRequest(urlBld.toString());
    }
}
