/*
 * Opens the VK screens under Robolectric the way the game does, and checks which fragment
 * vk_content_container shows after each click. openGame gives the VkSocialManager singleton its
 * input (5 coins for connecting, game group 42) and creates a plain Activity as the game.
 * openSocial asks the manager to show the screen, takes the intent it started and builds
 * VkSocialActivity from it. VK login is simulated by answering the login activity-for-result with
 * a canned result. The manager singleton and VK's login state outlive each test, so closeSocial
 * destroys the screen and the last test resets both.
 */
package com.torromex.vksociallibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.VkBaseAnswer;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;
import com.torromex.vksociallibrary.view.fragment.FragmentLogIn;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;
import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VK screens, opened as the game opens them: through VkSocialManager.showActivity. */
@RunWith(RobolectricTestRunner.class)
public class VkSocialActivityTest {
    /**
     * The same code is passed to showActivity and later to the manager's onActivityResult.
     */
    private static final int REQUEST_CODE = 40392;

    private Activity game;
    /**
     * Set by openSocial and torn down by closeSocial, so every test must open the screen through
     * openSocial.
     */
    private ActivityController<VkSocialActivity> social;

    @Before
    public void openGame() {
        VkBaseInput input = new VkBaseInput();
        input.setMoneyForConnect(5);
        input.setIdGameGroup(42);
        VkSocialManager.getInstance().setVkBaseInput(input);
        // The game activity is only created; that is enough for its shadow to record the activity
        // it starts.
        game = Robolectric.buildActivity(Activity.class).create().get();
    }

    private VkSocialActivity openSocial() {
        VkSocialManager.getInstance().showActivity(game, REQUEST_CODE);
        // Robolectric records a started activity instead of launching it. The recorded intent is
        // taken and the screen is built from it, with setup running create, start and resume and
        // making the screen visible.
        Intent started = shadowOf(game).getNextStartedActivity();
        social = Robolectric.buildActivity(VkSocialActivity.class, started).setup();
        // Idling the main looper runs work the screen posted, such as fragment transactions,
        // before the fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return social.get();
    }

    /** The manager and its events outlive the screen, as in the game: the screen must stop listening. */
    @After
    public void closeSocial() {
        social.pause().stop().destroy();
    }

    private static Fragment shown(VkSocialActivity social) {
        return social.getSupportFragmentManager().findFragmentById(R.id.vk_content_container);
    }

    @Test
    public void logInScreenOffersTheConnectRewardAndLeadsToTheGroups() {
        VkSocialActivity social = openSocial();

        assertTrue(shown(social) instanceof FragmentLogIn);
        View logIn = shown(social).getView();
        assertEquals(View.VISIBLE, logIn.findViewById(R.id.coins_layout).getVisibility());
        // "5" is the connect reward that openGame set through setMoneyForConnect.
        assertEquals("5", ((TextView) logIn.findViewById(R.id.count_coins)).getText().toString());

        logIn.findViewById(R.id.button_vk_groups).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(social) instanceof FragmentGroups);
    }

    /** The cards' photos load through Picasso (its provider, which Android starts from the manifest, hands it the context). */
    @Test
    public void cardPhotoShowsThePlaceholderWhileItLoads() {
        VkSocialActivity social = openSocial();
        // The manifest must declare Picasso's provider under this authority; setupContentProvider
        // then creates it, as Android would at app start.
        assertNotNull(social.getPackageManager().resolveContentProvider("com.torromex.digga.com.squareup.picasso", 0));
        Robolectric.setupContentProvider(PicassoProvider.class);
        ImageView photo = new ImageView(social);

        // The call returns before any download finishes, so the drawable found right after it is
        // what the view shows while loading.
        DownloadHelper.downloadCircleImageIntoView("http://127.0.0.1:9/photo.png", photo);

        assertNotNull(photo.getDrawable());
    }

    @Test
    public void cancelledLogInKeepsTheLogInScreenAndPaysNothing() {
        VkSocialActivity social = openSocial();

        shown(social).getView().findViewById(R.id.button_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Connect starts the login activity for result; answering it with RESULT_CANCELED and no
        // data simulates a cancelled login.
        Intent login = shadowOf(social).getNextStartedActivityForResult().intent;
        shadowOf(social).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(social) instanceof FragmentLogIn);

        social.onBackPressed();
        // The manager is asked as the game would ask it after the screen closes: a RESULT_OK
        // answer pays 0 coins, and a RESULT_CANCELED answer is null.
        VkBaseAnswer answer = VkSocialManager.getInstance().onActivityResult(REQUEST_CODE, Activity.RESULT_OK);
        assertEquals(0.0, answer.countCoins, 0.0);
        assertNull(VkSocialManager.getInstance().onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED));
    }

    /** A long list of groups: the log-out row at its end takes a card that showed a group. */
    @Test
    public void logOutRowAtTheEndOfTheSettingsLogsOut() throws Exception {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        // Twenty group ids make the settings list longer than the screen, so it must be scrolled
        // to reach its last row.
        input.setOtherGroups(new long[]{
                101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120});
        VkSocialManager.getInstance().setVkBaseInput(input);
        VkSocialActivity social = openSocial();
        try {
            shown(social).getView().findViewById(R.id.button_connect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent login = shadowOf(social).getNextStartedActivityForResult().intent;
            // A RESULT_OK carrying an access token and a user id counts as a successful login and
            // opens FragmentGeneral.
            shadowOf(social).receiveResult(login, Activity.RESULT_OK,
                    new Intent().putExtra("access_token", "token").putExtra("user_id", 7));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(social) instanceof FragmentGeneral);

            shown(social).getView().findViewById(R.id.button_fragment_2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment settings = null;
            // The settings page is a child of the general fragment; if several pages matched, the
            // last one would be used.
            for (Fragment page : shown(social).getChildFragmentManager().getFragments()) {
                if (page instanceof FragmentSettings) {
                    settings = page;
                }
            }
            RecyclerView list = settings.getView().findViewById(R.id.recycler);
            // Scrolls 50 px per step, for at most 100 steps, until the last adapter position has a
            // bound view holder.
            int last = list.getAdapter().getItemCount() - 1;
            for (int step = 0; step < 100 && list.findViewHolderForAdapterPosition(last) == null; step++) {
                list.scrollBy(0, 50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(VK.isLoggedIn());
            assertTrue(shown(social) instanceof FragmentLogIn);
        } finally {
            // the next screen opened in this run starts logged out, its connect reward not yet paid
            VK.logout();
            // vkStatisticManager is private, so reflection clears it on the shared manager; if the
            // field is renamed, getDeclaredField throws NoSuchFieldException.
            Field statistics = VkSocialManager.class.getDeclaredField("vkStatisticManager");
            statistics.setAccessible(true);
            statistics.set(VkSocialManager.getInstance(), null);
        }
    }
}
