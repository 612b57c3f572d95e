package app.evtetix.examples;

import android.content.Context;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

import app.evtetix.api.ApiResult;
import app.evtetix.api.ApiUrls;
import app.evtetix.api.AuthorizedDevice;
import app.evtetix.api.AuthorizedDevicesResponse;
import app.evtetix.api.BorrowExtendResponse;
import app.evtetix.api.NonceResponse;
import app.evtetix.api.ProfileResponse;
import app.evtetix.api.UserProfile;
import app.library.audio.AudioApi;
import app.library.audio.AudioRevisionResponse;
import app.library.item.LibraryApi;
import app.library.item.LibraryItem;
import app.library.item.LibraryItemsResponse;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Example of a caller of the user API builders (app.evtetix and app.library), pointed at a local
 * server: runs six requests the way the app's spice service does (a rest template set, then
 * loadDataFromNetwork) and prints their parsed answers. Needs an Android runtime (the app or
 * Robolectric) and the server at serverUrl (e.g. http://127.0.0.1:8080/). Run it before anything
 * else touches ApiUrls, LibraryApi or AudioApi: they read the app code and the address once.
 */
public final class UserApiExample {

    public static final String APP_CODE = "example-app";
    public static final String USER_ID = "1001";

    private UserApiExample() {
    }

    public static String run(Context context, String serverUrl) throws Exception {
        System.setProperty(ApiUrls.BASE_URL_SETTING, serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
        MelnevexConfig.getInstance().init(context, APP_CODE, APP_CODE);
        StringBuilder out = new StringBuilder();

        NonceResponse nonce = execute(ApiUrls.getInstance().createNonceRequest());
        out.append("nonce: ").append(nonce.getData().getValue()).append('\n');

        ProfileResponse profile = execute(ApiUrls.getInstance().createProfileRequest(USER_ID));
        UserProfile user = profile.getData();
        out.append("profile: ").append(user.getId()).append(' ').append(user.getUsername())
                .append(" <").append(user.getEmail()).append(">\n");

        AuthorizedDevicesResponse devices = execute(ApiUrls.getInstance().createAuthorizedDevicesRequest(USER_ID));
        for (AuthorizedDevice device : devices.getData().getItems()) {
            out.append("device: ").append(device.getDeviceId()).append(" (").append(device.getDeviceName())
                    .append(", ").append(device.getDeviceModel()).append(")\n");
        }

        LibraryItemsResponse library = execute(LibraryApi.getInstance().getLibraryItemRequest(USER_ID, LibraryApi.TYPE_BOOK));
        for (LibraryItem item : library.getData().getItems()) {
            out.append("library item: ").append(item.getItemCode()).append(' ').append(item.getName())
                    .append(", due ").append(item.getDueDate()).append('\n');
        }

        AudioRevisionResponse revision = execute(AudioApi.getInstance().getRevisionRequest(USER_ID, "9"));
        out.append("audio 9 revision: ").append(revision.getData().getContentRevision()).append('\n');

        BorrowExtendResponse extend = execute(ApiUrls.getInstance().createBorrowExtendRequest(USER_ID, "BOOK-1"));
        ApiResult result = extend.getData();
        out.append("borrow extend BOOK-1: ").append(result.isSuccess()).append(", ").append(result.getMessage()).append('\n');

        System.out.print(out);
        return out.toString();
    }

    private static <T> T execute(SpringAndroidSpiceRequest<T> request) throws Exception {
        request.setRestTemplate(new RestTemplate());
        return request.loadDataFromNetwork();
    }
}
