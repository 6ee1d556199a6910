package cards.digitalstar.digitalstarcardssdk;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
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
        server = new StandInServer(0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        DSConstants.DS_CARDS_SERVER_URL = null;
    }

    private static DSResponses.GetClusterDataResponse clusterData(DSCards cards) throws Exception {
        CompletableFuture<DSResponses.GetClusterDataResponse> result = new CompletableFuture<>();
        cards.getClusterDataAsync("cluster", result::complete);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get(1, TimeUnit.SECONDS);
    }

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
        assertEquals(0, offer(first.getJson(), "ds_coins").get("activations").size());
        assertEquals(0, offer(first.getJson(), "ds_coins").get("timeToActivate").asLong());

        try (InputStream in = new URL(server.getBaseUrl() + "/partnerapi/activateOffer?offerID=ds_coins&clientAppID="
                + DSToken.getClientID()).openStream()) {
            in.read();
        }
        DSResponses.GetClusterDataResponse second = clusterData(cards);
        assertEquals(1, offer(second.getJson(), "ds_coins").get("activations").size());
        // a daily offer just activated waits about a day
        assertTrue(offer(second.getJson(), "ds_coins").get("timeToActivate").asLong() > 23 * 3600);
    }
}
