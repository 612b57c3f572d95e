package melnevex.lib.ookbeeme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Servers;
import melnevex.lib.data.AuthenUserInfo;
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

        assertNotNull(revision.getData());
        assertEquals(1, revision.getData().getValue());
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
