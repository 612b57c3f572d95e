package melnevex.lib.request;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Tasks submitted to the executor run, also those past the three it runs at once. */
public class ThrottledExecutorTest {

    @Test
    public void everySubmittedTaskRuns() throws Exception {
        final CountDownLatch done = new CountDownLatch(5);
        ThrottledExecutor executor = new ThrottledExecutor();
        for (int i = 0; i < 5; i++) {
            executor.submit(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
