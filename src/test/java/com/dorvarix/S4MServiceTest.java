package com.dorvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/** The analytics SDK's monitoring service, started and stopped by its application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = S4MApplication.class)
public class S4MServiceTest {

    static final AtomicInteger checks = new AtomicInteger();

    /** Counts the foreground checks instead of tracking. */
    public static class CountingService extends S4MService {
        @Override
        protected void handleForeground() {
            checks.incrementAndGet();
        }

        @Override
        protected void handleBackground() {
            checks.incrementAndGet();
        }
    }

    @After
    public void cancelTimer() {
        S4MService.getMonitorTimer().cancel();
    }

    @Test
    public void stopMonitorServiceEndsTheChecks() throws Exception {
        CountingService service = Robolectric.buildService(CountingService.class).create().get();
        service.onHandleIntent(new Intent());
        for (int i = 0; i < 50 && checks.get() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(checks.get() > 0);

        ((S4MApplication) RuntimeEnvironment.getApplication()).stopMonitorService();
        int stopped = checks.get();
        Thread.sleep(2500);
        assertEquals(stopped, checks.get());
    }
}
