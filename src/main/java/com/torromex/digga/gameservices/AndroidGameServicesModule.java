/*
 * Connects the game's GameServicesModule interface to the Google Play Games leaderboard,
 * achievement and player clients. Everything depends on setGoogleAccount: isServicesAvailable is
 * true only once an account is set, and the show, score and unlock calls return silently before
 * then. setGoogleAccount also fetches the current player asynchronously and runs whenReady whether
 * or not that fetch succeeds, so the player name and id may still be "" afterwards. The last
 * player id and name are cached in libGDX preferences, which lets isPlayerCorrect detect that a
 * different player has signed in.
 */
package com.torromex.digga.gameservices;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.torromex.digga.R;
import com.torromex.digga.model.gameservices.GameServicesModule;
import com.torromex.utils.delegates.DelegateHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;

public class AndroidGameServicesModule implements GameServicesModule {
    private static final String TAG = AndroidGameServicesModule.class.getSimpleName();

    /**
     * Preference file shared by the four player-state methods at the end of the class.
     */
    private static final String PREFERENCE_ID = "com.torromex.digger";
    private static final String PLAYER_ID_PREFERENCE = "player_id";
    private static final String PLAYER_NAME_PREFERENCE = "player_name";

    /**
     * Request codes passed to startActivityForResult, so the activity's result callback can tell
     * which Play Games screen returned.
     */
    private static final int REQUEST_LEADER_BOARD_CODE = 83991;
    private static final int REQUEST_ACHIEVEMENTS_CODE = 83992;

    private Activity activity;
    private Player googlePlayer;
    private GoogleSignInAccount googleAccount;

    public AndroidGameServicesModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showLeaderBoard() {
        if (!isServicesAvailable()) return;

        // A client is built on each call from the stored account; no client is kept between calls.
        final LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(this.activity, this.googleAccount);

        // The board id comes from a string resource, the same one updateScore submits to.
        leaderboardsClient.getLeaderboardIntent(this.activity.getString(R.string.KILOMETER_LEADERBOARD_ID))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        activity.startActivityForResult(task.getResult(), REQUEST_LEADER_BOARD_CODE);
                    } else {
                        Gdx.app.log(TAG, "cannot show leaderboard");
                    }

                });
    }

    @Override
    public void showAchievementList() {
        if (!isServicesAvailable()) return;

        Games.getAchievementsClient(this.activity, this.googleAccount).getAchievementsIntent()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        this.activity.startActivityForResult(task.getResult(), REQUEST_ACHIEVEMENTS_CODE);
                    } else {
                        Gdx.app.log(TAG, "cannot show achievment");
                    }
                });
    }

    @Override
    public String getPlayerName() {
        // googlePlayer stays null until a getCurrentPlayer call in setGoogleAccount succeeds.
        if (this.googlePlayer == null) {
            return "";
        }

        return this.googlePlayer.getDisplayName();
    }

    @Override
    public void updateScore(final long kilometers) {
        if (!isServicesAvailable()) return;

        // submitScore's returned result is not observed here.
        Games.getLeaderboardsClient(activity, googleAccount)
                .submitScore(activity.getString(R.string.KILOMETER_LEADERBOARD_ID), kilometers);
    }

    @Override
    public void unlockAchievement(String achievementIdentifier) {
        if (!isServicesAvailable()) return;

        final AchievementsClient achievementsClient = Games.getAchievementsClient(activity, googleAccount);

        // A null identifier is ignored, but only after the client has been obtained.
        if (achievementIdentifier != null) {
            achievementsClient.unlock(achievementIdentifier);
        }
    }

    @Override
    public String getPlayerId() {
        if (this.googlePlayer == null) {
            return "";
        }

        return this.googlePlayer.getPlayerId();
    }

    @Override
    public boolean isServicesAvailable() {
        return this.googleAccount != null;
    }

    public void setGoogleAccount(GoogleSignInAccount googleAccount, final Runnable whenReady) {
        this.googleAccount = googleAccount;

        // Play Games popups are drawn over the activity's content view.
        Games.getGamesClient(this.activity, googleAccount)
                .setViewForPopups(this.activity.getWindow().getDecorView().findViewById(android.R.id.content));

        final PlayersClient playersClient = Games.getPlayersClient(this.activity, googleAccount);

        // whenReady runs on both success and failure; on failure googlePlayer keeps its previous
        // value, which is null on the first call.
        playersClient.getCurrentPlayer().addOnCompleteListener(task ->  {
            if (task.isSuccessful()) {
                googlePlayer = task.getResult();
            }

            DelegateHelper.run(whenReady);
        });
    }

    @Override
    public boolean hasPlayerLocalData() {
        final Preferences preferences = Gdx.app.getPreferences(PREFERENCE_ID);
        final String currentPlayerID = preferences.getString(PLAYER_ID_PREFERENCE, "");

        // Local data means that a non-empty player id has been stored.
        return !currentPlayerID.isEmpty();
    }

    @Override
    public boolean isPlayerCorrect() {
        final Preferences preferences = Gdx.app.getPreferences(PREFERENCE_ID);
        final String currentPlayerID = preferences.getString(PLAYER_ID_PREFERENCE, "");

        //For android first time sign in.
        if (currentPlayerID.isEmpty()) {
            // If googlePlayer is still null here, "" is stored, so the next check is again treated
            // as a first sign-in.
            this.updatePlayerStates();
            return true;
        }

        // With no loaded player, getPlayerId returns "", so any stored id mismatches and this
        // returns false.
        return currentPlayerID.equals(this.getPlayerId());
    }

    @Override
    public void updatePlayerStates() {
        final Preferences preferences = Gdx.app.getPreferences(PREFERENCE_ID);

        preferences.putString(PLAYER_ID_PREFERENCE, this.getPlayerId());
        preferences.putString(PLAYER_NAME_PREFERENCE, this.getPlayerName());
        // The libGDX preferences are only persisted by flush().
        preferences.flush();
    }

    @Override
    public void resetPlayerStates() {
        final Preferences preferences = Gdx.app.getPreferences(PREFERENCE_ID);

        // clear() wipes the whole preference file, not just these two keys, before the current
        // player is written back.
        preferences.clear();
        preferences.flush();
        updatePlayerStates();
    }
}
