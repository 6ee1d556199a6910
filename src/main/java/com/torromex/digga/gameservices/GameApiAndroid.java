package com.torromex.digga.gameservices;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.torromex.common.ErrorCode;
import com.torromex.digga.model.gameservices.IGameApi;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

/**
 * Implementation of {@link IGameApi} using Google Play Games on Android.
 */
public class GameApiAndroid implements IGameApi {
    private static final String TAG = GameApiAndroid.class.getSimpleName();

    private static final int RC_SIGN_IN = 0x3006;
    //region Fields
    private Activity activity;

    private GoogleSignInOptions signInOption;
    private GoogleSignInAccount googleSignInAccount;

    //endregion

    //region Initialization
    public GameApiAndroid(Activity activity) {
        this.activity = activity;
    }
    //endregion

    //region Public interface
    /**
     * @see IGameApi#connect(boolean, Runnable, Action)
     */
    @Override
    public void connect(boolean silent, Runnable onConnected, Action<ErrorCode> onNotConnected) {
        // Dropping the callbacks of any earlier connect keeps a stale attempt from reporting into
        // this one.
        clean();
        onConnectedAction = onConnected;
        onNotConnectedAction = onNotConnected;

        if (activity == null) {
            // Callbacks are stored before the null check but are not cleared on this path; the
            // next connect or result clears them.
            DelegateHelper.invoke(onNotConnected, ErrorCode.ACTIVITY_IS_NULL);
            return;
        }

        signIn(silent);
    }

    @Override
    public void disconnect() {
        //Nothing to do here.
    }

    @Override
    public boolean isConnected() {
        // An expired account counts as disconnected even though the field is still set.
        return googleSignInAccount != null && !googleSignInAccount.isExpired();
    }
    //endregion

    //region Authorization stuff: signIn, onConnected, etc.

    /**
     * Tries to sign in with default or specified signInOption
     *
     * @param silently performs silent sign in if set to true
     *                 (there should be no interaction with user)
     */
    private void signIn(boolean silently) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, getSignInOption());
        signInClient
                .silentSignIn()
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        GoogleSignInAccount account = task.getResult();
                        if (account != null && account.getId() != null && !account.getId().isEmpty()) {
                            onConnected(account);
                            return;
                        }
                    }

                    if (!silently) {
                        startSignInIntent();
                    } else {
                        // Player will need to sign-in explicitly using via UI.
                        DelegateHelper.invoke(onNotConnectedAction, ErrorCode.SIGNIN_SILENTLY_SKIPPED);
                        // Clearing after the failure callback makes sure each failure is reported
                        // once.
                        clean();
                    }
                });
    }

    /**
     * start the sign-in flow
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity,
                getSignInOption());
        Intent intent = signInClient.getSignInIntent();
        // The result arrives through onActivityResult with RC_SIGN_IN, which the host activity has
        // to forward.
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Replaces only the success callback, so a pending failure callback from an earlier connect is
     * kept until clean runs.
     */
    public void onResume(Runnable onConnected) {
        onConnectedAction = onConnected;
        signIn(true);
    }

    /**
     * Handler of connection callback.
     *
     * @param googleSignInAccount returned
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        this.googleSignInAccount = googleSignInAccount;
        DelegateHelper.run(onConnectedAction);
        clean();
    }

    /**
     * Java code dealing with onActivityResult
     * should be invoked within it's android code implementation.
     */
    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //signIn successfully or failed with error message
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result == null) {
                DelegateHelper.invoke(onNotConnectedAction, ErrorCode.SIGNIN_INTENT_NULL);
            } else if (result.isSuccess()) {
                // Interactive success stores the account directly without the id check that silent
                // sign-in applies.
                googleSignInAccount = result.getSignInAccount();
                DelegateHelper.run(onConnectedAction);
            } else { //handle the error
                String message = result.getStatus().getStatusMessage();
                Gdx.app.log(TAG, String.format("Sign in result message is %s", message == null ? "null" : message));

                DelegateHelper.invoke(onNotConnectedAction, ErrorCode.SIGNIN_INTENT_FAIL);
            }
            clean();
        }
    }

    //endregion

    //region Helper getters

    /**
     * Lazy init of SignIn option.
     *
     * @return signInOption, default option if there was no configurations.
     */
    private GoogleSignInOptions getSignInOption() {
        // Built once and reused, so the silent and interactive clients ask for the same scopes.
        if (signInOption == null) signInOption = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER, Games.SCOPE_GAMES)
                .build();

        return signInOption;
    }

    /**
     * Clears the pending connection callbacks.
     */
    private void clean() {
        onNotConnectedAction = null;
        onConnectedAction = null;
    }

    /**
     * @return current activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Get google sign in account.
     *
     * @return current google sign in account.
     */
    public GoogleSignInAccount getGoogleSignInAccount() {
        return googleSignInAccount;
    }
    //endregion

    //region Auxiliary vars

    private Runnable onConnectedAction;
    private Action<ErrorCode> onNotConnectedAction;

    //endregion
}
