/*
 * Runs ReferralsManager's callback calls against a fresh StandInServer for each test, switching
 * the current player with init. Player 5 shares a link, player 7 is checked as installing through
 * it, and player 5 then takes the reward twice. await turns each callback call into a blocking
 * result.
 */
package com.torromex.sqba.referrals;

import android.os.Looper;

import com.torromex.sqba.helpers.Callback;
import com.torromex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A player shares a referral link, a new player installs through it, and the first player takes
 * one reward for it, once. (Retrofit 1 takes the Android platform whenever android.os.Build is
 * on the class path, so this runs under Robolectric and its callbacks come on the main looper.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReferralsRoundTripTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Hands the call a Callback that completes a future, then idles the Robolectric main looper
     * every 10 ms for up to 10 s so the callbacks run. get returns the value, or throws an
     * ExecutionException wrapping the exception given to onFail.
     */
    private static <T> T await(Consumer<Callback<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result.complete(value);
            }

            @Override
            public void onFail(Exception e) {
                result.completeExceptionally(e);
            }
        });
        long deadline = System.currentTimeMillis() + 10_000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void invitedInstallGivesTheReferrerOneReward() throws Exception {
        ReferralsManager.init(5);
        ReferralsManager.getInstanse().setServerUrl(server.getBaseUrl() + "/referrals");
        String link = await(ReferralsManager.getInstanse()::getReferralLink);

        // Opening the link sends a GET to it, as a new player's click would; the one byte read is
        // ignored.
        try (InputStream in = new URL(link).openStream()) {
            in.read();
        }

        ReferralsManager.init(7);
        assertTrue(await(ReferralsManager.getInstanse()::checkInstallationByRefLink));

        ReferralsManager.init(5);
        // Player 5 did not arrive through a link, so the same check answers false.
        assertFalse(await(ReferralsManager.getInstanse()::checkInstallationByRefLink));
        TakeRewardResult reward = await(ReferralsManager.getInstanse()::takeReward);
        assertEquals(1, reward.rewardCount);

        // Passing back the last reward id asks only for rewards after it. None were added, so the
        // count is 0 and the id is unchanged.
        TakeRewardResult again = await(cb -> ReferralsManager.getInstanse().takeReward(cb, reward.lastRewardId));
        assertEquals(0, again.rewardCount);
        assertEquals(reward.lastRewardId, again.lastRewardId);
    }
}
