package melnevex.lib.ookbeeme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Servers;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;

/**
 * The two request stacks of the service layer against the stand-in server: a RoboSpice request
 * built on BaseMelnevexRequest, and the book service client (AccountApiClient) with its session.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {

    @Before
    public void pointAtServer() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void libraryRequestReadsTheServersJsonIntoItsModel() throws Exception {
        ValueIntegerCore revision = UserManager.getInstance().getRestClient().getLibraryService()
                .requestContentRevision("MELNEVEX_ANDROID_001", 1001, "B1001").loadDataFromNetwork();

        // the item's revision in the server's data: its catalog entry's (1 where the entry names none)
        int expected = 0;
        for (com.fasterxml.jackson.databind.JsonNode item : new com.fasterxml.jackson.databind.ObjectMapper()
                .readTree(new java.io.File("stubs/stubserver/catalog.json")).get("items")) {
            if ("B1001".equals(item.get("code").asText())) expected = item.path("revision").asInt(1);
        }
        assertEquals(expected, revision.getData().getValue());
    }

    @Test
    public void bookServiceSignsInWithTheAccountsPassword() throws Exception {
        Result<AuthenUserInfo> result = run(AppSession.getInstance().getApiClient()
                .authenticate("reader@example.com", "secret1"));

        assertTrue(result.isSuccess());
        assertTrue(result.getData().IsSuccess());
    }

    @Test
    public void bookServiceRefusesAWrongPassword() throws Exception {
        Result<AuthenUserInfo> result = run(AppSession.getInstance().getApiClient()
                .authenticate("reader@example.com", "wrong"));

        assertFalse(result.isSuccess() && result.getData() != null && result.getData().IsSuccess());
    }

    @Test
    public void aSignInTokenExpiresAtTheServersDateAndIsRefreshed() throws Exception {
        AuthToken token = signIn("reader@example.com", "secret1");
        token.updateExpiry();

        assertFalse(token.isExpired());
        long expiry = token.toJson().getLong("expire_time_millisec");
        assertTrue("expiry is the server's (one hour ahead)", expiry < System.currentTimeMillis() + 2 * 3600 * 1000L);

        AuthToken renewed = UserManager.getInstance().getRestClient().getAuthService()
                .refreshAccessToken(token.getRefreshToken(), token.getAccessToken(), token.getPin(), null)
                .loadDataFromNetwork().getData();
        assertNotNull(renewed.getAccessToken());
        assertFalse(renewed.getAccessToken().equals(token.getAccessToken()));
        assertNotNull(library(renewed));
    }

    @Test
    public void signInWithAWrongPasswordGivesNoToken() throws Exception {
        try {
            AuthToken token = signIn("reader@example.com", "wrong");
            fail("signed in with a wrong password: " + token.getAccessToken());
        } catch (org.springframework.web.client.HttpClientErrorException refused) {
            // the code that the app reads (ServiceError); the stand-in sends a POST's 401 as status 400 (StubServer.handle)
            assertEquals(401, new org.json.JSONObject(refused.getResponseBodyAsString()).getJSONObject("error").getInt("code"));
        }
    }

    @Test
    public void aRedeemedCodeAddsItsItemOnce() throws Exception {
        String user = "redeem" + System.nanoTime() + "@example.com";
        UserManager.getInstance().getRestClient().getAccountService()
                .createRegisterRequest(user, "secret9", "Ann", "Lee", "MELNEVEX_ANDROID_001", "Android", "F", "1990-01-01")
                .loadDataFromNetwork();
        AuthToken token = signIn(user, "secret9");
        UserManager.getInstance().setUser(new UserSession(user), token, true, false);

        Result<RedeemInfo> first = run(AppSession.getInstance().getApiClient().redeemProduct("1.0;;WELCOME-RIVER", "", "Redeem"));
        Result<RedeemInfo> second = run(AppSession.getInstance().getApiClient().redeemProduct("1.0;;WELCOME-RIVER", "", "Redeem"));

        assertTrue(first.isSuccess() && first.getData().isSuccess());
        assertFalse(second.isSuccess() && second.getData().isSuccess());
        int copies = 0;
        for (GetMagazineLibraryInfo item : library(token).getData().getList()) {
            if ("B1001".equals(item.getCode())) copies++;
        }
        assertEquals(1, copies);
    }

    private static AuthToken signIn(String user, String password) throws Exception {
        return UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest(user, password, "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
    }

    private static GetMagazineLibraryCore library(AuthToken token) throws Exception {
        return UserManager.getInstance().getRestClient().getLibraryService()
                .requestGetAllLibrary(String.valueOf(token.getUserId()), "MELNEVEX_ANDROID_001", token.getAccessToken())
                .loadDataFromNetwork();
    }

    /** Starts the request and runs the main looper until its callback has the result. */
    private static <E> Result<E> run(BaseRequest<E> request) throws InterruptedException {
        final Object[] box = new Object[1];
        request.setCallback(new RequestCallback<E>() {
            @Override
            public void onResult(Result<E> result) {
                box[0] = result;
            }

            @Override
            public void onCancelled() {
                box[0] = Result.ofError("cancelled");
            }
        });
        request.execute2(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the server", box[0]);
        @SuppressWarnings("unchecked")
        Result<E> result = (Result<E>) box[0];
        return result;
    }
}
