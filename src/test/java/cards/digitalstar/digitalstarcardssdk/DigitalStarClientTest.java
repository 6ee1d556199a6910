/*
 * Runs the DSCards SDK calls a game makes against a StandInServer that each test starts on a free
 * port and stops afterwards. Every test follows the same order: init, then setServerUrl to point
 * the SDK at a local server, then setClientInfo, then the call it checks. Each callback completes
 * a CompletableFuture. Cluster data and statistics events are awaited by helpers that idle
 * Robolectric's main looper in a polling loop, so work the SDK posts there can run. A JDK
 * HttpServer records the statistics requests in a queue that the test thread reads.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's digital star calls: init, client info and the cluster's offers, against the
 * stand-in; an offer activated in the cards application comes back with its activation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DigitalStarClientTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the tests read the real address back through
        // getBaseUrl.
        server = new StandInServer(0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The SDK's server address is a static field, so it is cleared here; otherwise the next
        // test in the same JVM would start with this test's address.
        DSConstants.DS_CARDS_SERVER_URL = null;
    }

    /**
     * Asks for the cluster named "cluster" and waits up to 10 s, idling the main looper every 10
     * ms so the answer's callback can run on the test thread.
     */
    private static DSResponses.GetClusterDataResponse clusterData(DSCards cards) throws Exception {
        CompletableFuture<DSResponses.GetClusterDataResponse> result = new CompletableFuture<>();
        cards.getClusterDataAsync("cluster", result::complete);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no answer came before the deadline, get waits one more second and then throws
        // TimeoutException, so the test fails rather than hangs.
        return result.get(1, TimeUnit.SECONDS);
    }

    /**
     * Finds the entry whose offer_id equals id in the "offers" array of the cluster JSON. A
     * missing offer fails with a named AssertionError rather than a NullPointerException on the
     * next call.
     */
    private static JsonNode offer(String json, String id) throws Exception {
        for (JsonNode offer : new ObjectMapper().readTree(json).get("offers")) {
            if (offer.get("offer_id").asText().equals(id)) {
                return offer;
            }
        }
        throw new AssertionError("no offer " + id);
    }

    @Test
    public void offersComeWithTheirActivations() throws Exception {
        DSCards cards = DSFactory.getDSCards();
        CompletableFuture<DSResponses.InitResponse> init = new CompletableFuture<>();
        cards.init("service", "secret", RuntimeEnvironment.getApplication(), init::complete);
        assertEquals(DSResponses.InitResponse.FinishedSuccessfully, init.get());
        cards.setServerUrl(server.getBaseUrl());

        CompletableFuture<DSResponses.SetClientInfoResponse> info = new CompletableFuture<>();
        cards.setClientInfo("advertising-id", DSResponses.AccountType.AdvertisingID,
                DSResponses.UserSolvencyType.SeldomPay, info::complete);
        assertEquals(DSResponses.SetClientInfoResponse.FinishedSuccessfully, info.get());

        DSResponses.GetClusterDataResponse first = clusterData(cards);
        assertEquals(DSResponses.GetClusterDataResponse.FinishedSuccessfully, first);
        // Before any activation, ds_coins has an empty activations array and a timeToActivate of
        // 0.
        assertEquals(0, offer(first.getJson(), "ds_coins").get("activations").size());
        assertEquals(0, offer(first.getJson(), "ds_coins").get("timeToActivate").asLong());

        // Activates the offer the way the cards application would, with a plain GET to the
        // server's partner endpoint. It passes the client ID the SDK now holds in DSToken, so the
        // server ties the activation to this client.
        try (InputStream in = new URL(server.getBaseUrl() + "/partnerapi/activateOffer?offerID=ds_coins&clientAppID="
                + DSToken.getClientID()).openStream()) {
            // Reading one byte waits for the server's answer, so the activation is stored before
            // the second fetch.
            in.read();
        }
        DSResponses.GetClusterDataResponse second = clusterData(cards);
        // One activation now, and a wait above 23 × 3600 = 82,800 s.
        assertEquals(1, offer(second.getJson(), "ds_coins").get("activations").size());
        // a daily offer just activated waits about a day
        assertTrue(offer(second.getJson(), "ds_coins").get("timeToActivate").asLong() > 23 * 3600);
    }

    /** The cards server cannot be reached when a new account asks for offers: the game hears of it. */
    @Test
    public void offersFailWhenTheCardsServerIsDown() throws Exception {
        // Binding port 0 and closing the socket at once gives a loopback port with no listener, so
        // connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        DSCards cards = DSFactory.getDSCards();
        CompletableFuture<DSResponses.InitResponse> init = new CompletableFuture<>();
        cards.init("service", "secret", RuntimeEnvironment.getApplication(), init::complete);
        assertEquals(DSResponses.InitResponse.FinishedSuccessfully, init.get());
        cards.setServerUrl("http://127.0.0.1:" + closedPort);
        CompletableFuture<DSResponses.SetClientInfoResponse> info = new CompletableFuture<>();
        cards.setClientInfo("another-advertising-id", DSResponses.AccountType.AdvertisingID,
                DSResponses.UserSolvencyType.SeldomPay, info::complete);
        // setClientInfo is still expected to succeed with nothing listening, so the unreachable
        // server shows up only at the cluster data call.
        assertEquals(DSResponses.SetClientInfoResponse.FinishedSuccessfully, info.get());

        assertEquals(DSResponses.GetClusterDataResponse.InternetConnectionError, clusterData(cards));
    }

    /** The bodies of the statistics events a server got, each once the SDK has sent it. */
    private static BlockingQueue<String> statEvents(HttpServer statServer) {
        // The queue is filled on the HttpServer's handler thread and read on the test thread,
        // which is why a thread-safe blocking queue is used.
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        statServer.createContext("/partnerapi/statEvent", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 answer, so the body is sent with
            // a fixed length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        return bodies;
    }

    /**
     * Polls for up to 10 s, idling the main looper between 10 ms polls. It discards the bodies of
     * other events and returns null on timeout, which the caller's assertNotNull reports.
     */
    private static String nextEvent(BlockingQueue<String> bodies, String event) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String body = bodies.poll(10, TimeUnit.MILLISECONDS);
            // The bodies are form-encoded and start with the event field, so matching the prefix
            // "event=NAME" picks out the wanted event.
            if (body != null && body.startsWith("event=" + event)) {
                return body;
            }
        }
        return null;
    }

    /** The game reports that the player saw the offers: the event names the player's account. */
    @Test
    public void seenOffersEventCarriesTheAccount() throws Exception {
        // Loopback address, port 0 for any free port, and backlog 0 for the system default.
        HttpServer statServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        BlockingQueue<String> bodies = statEvents(statServer);
        statServer.start();
        try {
            DSCards cards = DSFactory.getDSCards();
            CompletableFuture<DSResponses.InitResponse> init = new CompletableFuture<>();
            cards.init("service", "secret", RuntimeEnvironment.getApplication(), init::complete);
            assertEquals(DSResponses.InitResponse.FinishedSuccessfully, init.get());
            // The SDK is pointed at this statistics server rather than at the StandInServer, so
            // the event it sends lands in the queue.
            cards.setServerUrl("http://127.0.0.1:" + statServer.getAddress().getPort());
            CompletableFuture<DSResponses.SetClientInfoResponse> info = new CompletableFuture<>();
            cards.setClientInfo("advertising-id", DSResponses.AccountType.AdvertisingID,
                    DSResponses.UserSolvencyType.SeldomPay, info::complete);
            assertEquals(DSResponses.SetClientInfoResponse.FinishedSuccessfully, info.get());

            cards.userSeeDSOffers("cluster");

            String body = nextEvent(bodies, "USER_SEE_DS_OFFERS");
            assertNotNull(body);
            // The advertising ID given to setClientInfo must appear as its own advId field between
            // the fields before and after it. The body is the assertion message, so a failure
            // shows what was sent.
            assertTrue(body, body.contains("&advId=advertising-id&fpr="));
        } finally {
            // Stops at once, without waiting for exchanges still in progress.
            statServer.stop(0);
        }
    }
}
