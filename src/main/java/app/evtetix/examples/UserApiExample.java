package app.evtetix.examples;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

import app.evtetix.SessionManager;
import app.evtetix.api.ApiResult;
import app.evtetix.api.ApiUrls;
import app.evtetix.api.AuthorizedDevice;
import app.evtetix.api.LoginResult2;
import app.evtetix.api.TokenData;
import app.evtetix.api.UserProfile;
import app.library.item.LibraryApi;
import app.library.item.LibraryItem;

/**
 * Example of a caller of the user API builders (app.evtetix and app.library), pointed at a local
 * server. With the access token of a signed-in member it gets a nonce, exchanges both for the
 * member's token, keeps it in SessionManager (so later requests carry it), then loads the profile,
 * the authorized devices and the book library, and extends the loan of one book. Each request runs
 * the way the app's spice service runs it (a rest template set, then loadDataFromNetwork); the
 * parsed answers are printed. Runs in the started app (its Application has set up MelnevexConfig,
 * StorageManager and AppSession), e.g. under Robolectric, with the server at serverUrl (e.g.
 * http://127.0.0.1:8080/user-api/). Run it before anything else touches ApiUrls or LibraryApi: they
 * read the app code and the address once.
 */
public final class UserApiExample {

    private static final int TOKEN_SECONDS = 3600;

    private UserApiExample() {
    }

    public static String run(String serverUrl, String accessToken, String itemCode) throws Exception {
        System.setProperty(ApiUrls.BASE_URL_SETTING, serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
        StringBuilder out = new StringBuilder();

        String nonce = execute(ApiUrls.getInstance().createNonceRequest()).getData().getValue();
        out.append("nonce: ").append(nonce).append('\n');

        TokenData token = execute(ApiUrls.getInstance().createAuthorizeTokenRequest(accessToken, nonce, TOKEN_SECONDS)).getData();
        SessionManager.getInstance().updateSession(new LoginResult2(token, new UserProfile()), false);
        String userId = token.getMelnevexNumericId();
        out.append("token: member ").append(token.getMelnevexId()).append(" (").append(userId)
                .append("), expires ").append(token.getAccessTokenExpiresDate()).append('\n');

        UserProfile profile = execute(ApiUrls.getInstance().createProfileRequest(userId)).getData();
        out.append("profile: ").append(profile.getId()).append(' ').append(profile.getName()).append(' ')
                .append(profile.getLastname()).append(" <").append(profile.getEmail()).append(">\n");

        for (AuthorizedDevice device : execute(ApiUrls.getInstance().createAuthorizedDevicesRequest(userId)).getData().getItems()) {
            out.append("device: ").append(device.getDeviceId()).append(" (").append(device.getDeviceName())
                    .append(", ").append(device.getDeviceModel()).append(")\n");
        }

        for (LibraryItem item : execute(LibraryApi.getInstance().getLibraryItemRequest(userId, LibraryApi.TYPE_BOOK)).getData().getItems()) {
            out.append("library book: ").append(item.getCode()).append(' ').append(item.getName())
                    .append(", due ").append(item.getDueDate()).append('\n');
        }

        ApiResult extended = execute(ApiUrls.getInstance().createBorrowExtendRequest(userId, itemCode)).getData();
        out.append("borrow extend ").append(itemCode).append(": ").append(extended.isSuccess()).append(", ")
                .append(extended.getMessage()).append('\n');

        System.out.print(out);
        return out.toString();
    }

    private static <T> T execute(SpringAndroidSpiceRequest<T> request) throws Exception {
        request.setRestTemplate(new RestTemplate());
        return request.loadDataFromNetwork();
    }
}
