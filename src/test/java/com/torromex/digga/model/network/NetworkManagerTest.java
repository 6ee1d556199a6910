/*
 * Starts a StandInServer and a headless libGDX application whose create callback records the
 * render thread in a future. It then asks NetworkManager for the time and checks that the success
 * callback runs on that same thread; an error callback fails the test through the second future
 * instead. The server and the application are both stopped in the finally block.
 */
package com.torromex.digga.model.network;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.torromex.standin.StandInServer;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertSame;

/** The game server's client against the stand-in, on the headless backend. */
public class NetworkManagerTest {

    /** Answers are handed to the render thread, where the screens they feed may be touched. */
    @Test
    public void answerComesOnTheRenderThread() throws Exception {
        // getBaseUrl supplies the address the client calls, so the number passed here is not
        // repeated anywhere else in the test.
        StandInServer server = new StandInServer(0);
        server.start();
        CompletableFuture<Thread> render = new CompletableFuture<>();
        HeadlessApplication application = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                render.complete(Thread.currentThread());
            }
        });
        try {
            CompletableFuture<Thread> answered = new CompletableFuture<>();
            new NetworkManager(server.getBaseUrl() + "/api", null).getTime("key",
                    data -> answered.complete(Thread.currentThread()),
                    error -> answered.completeExceptionally(new AssertionError(error.toString())));
            // Each get waits at most 10 seconds, so a missing answer fails with a timeout instead
            // of hanging the test.
            assertSame(render.get(10, TimeUnit.SECONDS), answered.get(10, TimeUnit.SECONDS));
        } finally {
            // Exit the application and stop the server even when the assertion fails.
            application.exit();
            server.stop();
        }
    }
}
