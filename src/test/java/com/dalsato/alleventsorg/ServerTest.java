package com.dalsato.alleventsorg;

import android.os.Looper;

import com.dalsato.allevents.organizer.auth.makeLogTag;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the replacement API server: each test gets a fresh server on a
 * free localhost port, loaded from stubs/data.json, and makeLogTag's base URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(new File("stubs/data.json"), 0);
        System.setProperty(makeLogTag.API_BASE, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(makeLogTag.API_BASE);
        if (server != null)
            server.stop();
    }

    /**
     * Idles the main looper (where Volley delivers its replies) until the condition holds;
     * fails after 10 s.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met within 10 s");
            Thread.sleep(10);
        }
    }
}
