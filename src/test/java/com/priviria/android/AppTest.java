package com.priviria.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.StandInServer;

/** Base of the app's tests: the stand-in backend runs with its seed data, the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // the host's clock starts in 1970; the app's dates (today's jobs, birthdate checks) read it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Lets the replies to requests still under way arrive in this test, not in the next one. */
    @After
    public void settle() throws InterruptedException {
        for (int seen = -1; seen != StandInServer.log.size(); ) {
            seen = StandInServer.log.size();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
