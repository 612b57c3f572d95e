package host;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.evtetix.examples.UserApiExample;
import com.dorvarix.examples.SessionTrackerExample;
import com.google.android.gms.games.internal.impl.examples.LeaderboardExample;

/** Runs the libraries' examples (README) against the stand-in server and prints what each library computed. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExamplesTest {

    @Test
    public void analyticsSessionIsSentAndStatusRead() throws Exception {
        String report = SessionTrackerExample.run(RuntimeEnvironment.getApplication(), Servers.start());
        assertTrue(report, report.contains("events sent to") && report.contains(": all"));
    }

    @Test
    public void userApiBuildersReadTheServersAnswers() throws Exception {
        String base = Servers.start();
        HttpURLConnection auth = (HttpURLConnection) new URL(base + "accounts/auth").openConnection();
        auth.setDoOutput(true);
        auth.setRequestProperty("Content-Type", "application/json");
        auth.getOutputStream().write("{\"username\":\"reader@example.com\",\"password\":\"secret1\"}".getBytes(StandardCharsets.UTF_8));
        String token = new JSONObject(new String(auth.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("accessToken");
        String report = UserApiExample.run(base + "user-api/", token, "B1003");
        assertTrue(report, report.contains("library book: B1003") && report.contains("borrow extend B1003: true"));
    }

    @Test
    public void leaderboardKeepsTheBestScore() throws Exception {
        String report = LeaderboardExample.run();
        System.out.print(report);
        // the lower 3100 sent after it leaves 4200, with its tag, as the player's score
        assertTrue(report, report.contains("player score: status 0, LeaderboardScore[rank=1, score=4200, tag=level-3]"));
    }
}
