/*
 * Drives Google Play Games sign-in, sign-out and server auth code requests for the app's activity,
 * and reports each outcome to native code through the static native callbacks. configure must run
 * first, because it stores the activity and the web client id that every later call reads.
 * gameServicesSignIn tries the last signed-in account, then a silent sign-in, then an interactive
 * sign-in intent. The activity must pass its results to onActivityResult, where request code 5
 * finishes sign-in and code 6 returns an auth code. State lives in one lazily created shared
 * instance, and the signed-in flag is set only after the current player loads.
 */
package com.melletia.gb.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melletia.gb.AppActivity;
import com.melletia.gb.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class GPGSNativeUtils {

    // Tag
    private static final String TAG = "GPGSNativeUtils";

    // Private values
    private boolean mIsSignIn = false;
    /**
     * Server client id read from the string resources by configure; it is used to request server
     * auth codes and, in requestAuthCode, an ID token as well.
     */
    private String mWebClientId;
    /**
     * Set in onConnected once the current player loads; getPlayerId returns it.
     */
    private String mPlayerId;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * The activity handed to configure; every Play services client, listener and sign-in intent
     * here is bound to it, so configure must run before any other call.
     */
    private static AppActivity app;


    private static GPGSNativeUtils instance = null;
    /**
     * Creates the instance on the first call, without locking.
     */
    public static GPGSNativeUtils sharedInstance() {
        if (instance == null) {
            instance = new GPGSNativeUtils();
        }
        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////
    public static void configure(Context context) {

        // The cast throws ClassCastException if the context is not an AppActivity.
        app = (AppActivity) context;
        GPGSNativeUtils.sharedInstance().mWebClientId = app.getApplicationContext().getString(R.string.server_client_id);
    }

    /**
     * True only after onConnected has loaded the current player, and false again once sign-out
     * completes.
     */
    public static boolean isSignedIn() {
        return GPGSNativeUtils.sharedInstance().mIsSignIn;
    }

    /**
     * Tries the cheapest path first: an account that already holds the games scopes connects at
     * once; otherwise a silent sign-in runs, and only its failure opens the interactive flow.
     */
    public static void gameServicesSignIn() {

        GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(app);

        if (GoogleSignIn.hasPermissions(account, gso.getScopeArray())) {
            // Already signed in with the required scopes.
            GPGSNativeUtils.sharedInstance().onConnected(account);

        } else {
            // Haven't been signed-in before. Try the silent sign-in first.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(app,
                    gso);

            // The listener is scoped to the activity, so it is dropped if the activity stops
            // before the task ends.
            signInClient
                    .silentSignIn()
                    .addOnCompleteListener(
                            app,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        GoogleSignInAccount signedInAccount = task.getResult();
                                        GPGSNativeUtils.sharedInstance().onConnected(signedInAccount);

                                    } else {
                                        // Silent sign-in failed; fall back to the interactive sign-in.
                                        GPGSNativeUtils.sharedInstance().interactiveSignin();
                                    }
                                }
                            });
        }
    }
    /**
     * Keeps the client in mGoogleSignInClient and starts the sign-in intent with request code 5,
     * whose result comes back through onActivityResult.
     */
    private void interactiveSignin() {
        // Request a server auth code along with the games sign-in
        GoogleSignInOptions gso;
        {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(GPGSNativeUtils.sharedInstance().mWebClientId)
                        .build();
        }
        GPGSNativeUtils.sharedInstance().mGoogleSignInClient = GoogleSignIn.getClient(app, gso);

        Intent signInIntent = GPGSNativeUtils.sharedInstance().mGoogleSignInClient.getSignInIntent();
        safedk_AppActivity_startActivityForResult(app, signInIntent, 5);
    }

    /**
     * The native callback runs before the flag is cleared, so native code that calls isSignedIn
     * inside didLogOutComeplete still sees true.
     */
    public static void gameServicesSignOut() {
        GoogleSignInClient signOutClient =
                GoogleSignIn.getClient(
                        app,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        signOutClient.signOut().addOnCompleteListener(app, task -> {
            Log.d(TAG, "signOutComplete ");
            GPGSNativeUtils.didLogOutComeplete();
            GPGSNativeUtils.sharedInstance().mIsSignIn = false;
        });
    }

    /**
     * With no signed-in player it answers at once with an empty code; otherwise it launches a
     * sign-in intent that asks for email, an ID token and a server auth code, using request code
     * 6.
     */
    public static void requestAuthCode() {
        if (GPGSNativeUtils.sharedInstance().mIsSignIn == false) {
            GPGSNativeUtils.didGetAuthCode("");
            return;
        }

        GoogleSignInOptions gso;
        {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(GPGSNativeUtils.sharedInstance().mWebClientId)
                        .requestEmail()
                        .requestIdToken(GPGSNativeUtils.sharedInstance().mWebClientId)
                        .build();
        }
        GoogleSignInClient signInClient = GoogleSignIn.getClient(app, gso);

        Intent signInIntent = signInClient.getSignInIntent();
        safedk_AppActivity_startActivityForResult(app, signInIntent, 6);
    }

    public static void onCreate(Context context) {

    }

    public static void onDestroy(Context context) {

    }


    /**
     * Holds null until onConnected loads a player.
     */
    public static String getPlayerId() {
        return instance.mPlayerId;
    }

    /**
     * The activity must call this with its own result. Codes 5 and 6 match the ones passed to
     * startActivityForResult in interactiveSignin and requestAuthCode, and any other code is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 5) {
            Log.d(TAG, "onActivityResult:REQUEST_SIGN_IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                onConnected(signedInAccount);
            } else {
                int res = result.getStatus().getStatusCode();
                // A user cancel goes to didLoginCancel instead of didLoginFail, so native code can
                // tell the two apart; the return also skips the failure log.
                if (res == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    GPGSNativeUtils.didLoginCancel();
                    return;
                }
                Log.d(TAG, "onActivityResult:didLoginFail"+GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
                GPGSNativeUtils.didLoginFail();
            }
        }
        else if (requestCode == 6) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                String authCode = signedInAccount.getServerAuthCode();
                GPGSNativeUtils.didGetAuthCode(authCode);
            } else {
                // Any failure, a cancel included, is reported as an empty auth code, which is the
                // same answer requestAuthCode gives when no one is signed in.
                GPGSNativeUtils.didGetAuthCode("");
            }
        }
    }

    /**
     * Shows game popups over the activity's content view, then loads the current player. Only on
     * success is the flag set and the player id stored, and didLoginComplete then receives the id
     * with the account's server auth code.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        PlayersClient playerClient = Games.getPlayersClient(app, googleSignInAccount);
        GamesClient gamesClient = Games.getGamesClient(app, googleSignInAccount);
        gamesClient.setViewForPopups(app.findViewById(android.R.id.content));
        playerClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            GPGSNativeUtils.sharedInstance().mIsSignIn = true;
                            GPGSNativeUtils.this.mPlayerId = task.getResult().getPlayerId();
                            GPGSNativeUtils.didLoginComplete(
                                    GPGSNativeUtils.this.mPlayerId,
                                    googleSignInAccount.getServerAuthCode());
                        } else {
                            GPGSNativeUtils.didLoginFail();
                        }
                    }
                });
    }

    private static native void didLoginComplete(String playerId, String authCode);
    private static native void didLoginFail();
    private static native void didLoginCancel();
    private static native void didLogOutComeplete();
    private static native void didGetAuthCode(String authCode);

    // Logged wrapper around startActivityForResult that ignores a null intent
    public static void safedk_AppActivity_startActivityForResult(AppActivity activity,
            Intent intent, int requestCode) {
        // Logs the call before the null check, so a skipped null intent still leaves a log line.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/melletia/gb/AppActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
