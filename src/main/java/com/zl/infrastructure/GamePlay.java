/*
 * Wraps Google Sign-In and the Play Games leaderboards behind one shared instance whose fields
 * hold all sign-in state. initial must run first with the host Activity: it reads the leaderboard
 * id from manifest metadata, builds the sign-in client, and signs in silently when an account is
 * already cached. Interactive sign-in starts an activity whose result the host must pass to
 * onActivityResult. Both paths end in afterSignIn, which creates the leaderboards client through
 * onConnected on success, clears state through onDisconnected otherwise, and reports to the
 * registered GoogleAccountCallback. A leaderboard call made before connecting records a pending
 * operation that onConnected replays once.
 */
package com.zl.infrastructure;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlay {
    private static final String _LogTag = "GoogleGamePlay";

    // Request code used to invoke sign in user interactions.
    public static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the leaderboards screen opened in showLeaderboardCore.
     */
    public static final int RC_UNUSED = 5001;

    /**
     * Created eagerly, so getInstance and the static entry points all share the same state.
     */
    private static final GamePlay instance = new GamePlay();

    public static GamePlay getInstance() {
        return instance;
    }

    /**
     * The arguments are not passed on: the activity and leaderboard id stored by initial are used
     * instead.
     */
    public static String showLeaderboard(Activity context, String id) {
        return instance.showLeaderboardCore();
    }

    /**
     * Only score and sign are forwarded; context and id are not used.
     */
    public static boolean renewLeaderboard(Activity context, String id, int score, boolean sign) {
        return instance.renewLeaderboardCore(score, sign);
    }

    private GoogleSignInClient mGoogleSignInClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;

    /**
     * Set by the first successful initial and kept afterwards; used to start activities and to
     * scope task listeners.
     */
    private Activity context = null;
    private boolean hasInitial = false;
    private boolean isConnected = false;
    private String leaderboardId = "";
    /**
     * Either "renew" or "show", set when a leaderboard call had to start sign-in; read and cleared
     * by onConnected.
     */
    private String currentOperator = null;
    /**
     * Kept so that a "renew" replayed after sign-in submits the score that was asked for.
     */
    private int currentScore = 0;

    public void initial(Activity context) {
        // Once initialized but still disconnected, a repeat call skips setup and only retries the
        // silent sign-in below.
        if (hasInitial && isConnected) {
            return;
        }
        if (context == null) {
            Log.error(_LogTag, "Parameter context is null");
            return;
        }
        // Create the client used to sign in.
        if (!hasInitial) {
            this.context = context;
            leaderboardId = CommonUtil.getManifestMetaData(context, "leaderboardId");
            mGoogleSignInClient = GoogleSignIn.getClient(context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
            currentOperator = null;

            hasInitial = true;
            Log.info(_LogTag, "Initial completed, leaderboard id:" + leaderboardId);
        }
        // Silent sign-in is tried only when the device has a cached account; otherwise the user
        // must go through singIn.
        if (!isConnected) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                signInSilently();
            } else {
                Log.warn(_LogTag, "Connect failed, not signed in");
            }
        }
    }

    private GoogleAccountCallback _Callback = null;

    public void setCallback(GoogleAccountCallback callback) {
        _Callback = callback;
    }

    /**
     * Both checks must pass: the account field is set only by a successful afterSignIn, so after a
     * failure or sign-out this is false even if Google still caches an account.
     */
    public boolean isSignedIn() {
        return account != null && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * When already signed in, success is reported at once with the current id; otherwise the
     * result arrives later through onActivityResult and afterSignIn.
     */
    public void singIn() {
        if (!hasInitial) {
            Log.error(_LogTag, "Uninitialized");
            if (_Callback != null) {
                _Callback.OnLoginFailed(0, "Uninitialized");
            }
            return;
        }
        if (isSignedIn()) {
            Log.warn(_LogTag, "Has logged in");
            if (_Callback != null) {
                _Callback.OnLoginSucceed(account.getId());
            }
            return;
        }

        Log.info(_LogTag, "Sign in ...");
        Intent intent = mGoogleSignInClient.getSignInIntent();
        context.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * The completion listener is tied to the stored activity and hands the task to afterSignIn.
     */
    private void signInSilently() {
        Log.info(_LogTag, "Sign in silently ...");
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(context,
                task -> afterSignIn(true, task));
    }

    /**
     * Not being signed in counts as a successful sign-out; calling this before initial reports
     * false.
     */
    public void signOut() {
        if (!hasInitial) {
            Log.error(_LogTag, "Uninitialized");
            if (_Callback != null) {
                _Callback.OnLogout(false);
            }
            return;
        }
        if (!isSignedIn()) {
            Log.warn(_LogTag, "Not logged in!");
            if (_Callback != null) {
                _Callback.OnLogout(true);
            }
            return;
        }

        Log.info(_LogTag, "sign out ...");
        // On failure the connection state is left unchanged, but the callback hears the result
        // either way.
        mGoogleSignInClient.signOut().addOnCompleteListener(context, task -> {
            boolean isSuccess = task.isSuccessful();
            if (isSuccess) {
                Log.info(_LogTag, "sign out success");
                onDisconnected();
            } else {
                Log.info(_LogTag, "sign out failed");
            }
            if (_Callback != null) {
                _Callback.OnLogout(isSuccess);
            }
        });
    }

    /**
     * Only a result with RC_SIGN_IN is handled as a sign-in result; others, such as the closed
     * leaderboards screen, are only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info(_LogTag, "request code:" + requestCode + ", result code:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            // The returned data becomes a task, so a cancelled or failed sign-in reaches
            // afterSignIn as an unsuccessful task.
            afterSignIn(false, GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void afterSignIn(boolean isSilent, Task<GoogleSignInAccount> task) {
        try {
            if (task.isSuccessful()) {
                account = task.getResult();
                String id = account.getId();
                Uri uri = account.getPhotoUrl();
                // Only the path of the photo URL is used, and only for the log line.
                String pictureUri = uri != null ? uri.getPath() : "";
                Log.info(_LogTag, "Sign in success, userId:" + id + ",dislayname:" + account.getDisplayName() + ",uri:" + pictureUri);
                // A successful task with a null or empty id is treated as a failure with reason 0.
                if (id != null && !id.isEmpty()) {
                    onConnected(account);
                    if (_Callback != null) {
                        _Callback.OnLoginSucceed(id);
                    }
                } else {
                    account = null;
                    Log.error(_LogTag, "UserId is empty");
                    onDisconnected();
                    if (_Callback != null) {
                        _Callback.OnLoginFailed(0, "UserId is empty");
                    }
                }
            } else {
                String errorMessage = task.getException().getMessage();
                Log.error(_LogTag, "Sign in failed," + errorMessage);

                onDisconnected();
                if (_Callback != null) {
                    // Messages that begin with the status 4 or 12501 and a colon are replaced by
                    // fixed text; any other message is passed on unchanged with reason 1.
                    if (errorMessage.startsWith("4:")) {
                        errorMessage = "Network error, please try again later.";
                    } else if (errorMessage.startsWith("12501:")) {
                        errorMessage = "You canceled sign in.";
                    }
                    _Callback.OnLoginFailed(1, errorMessage);
                }
            }
        } catch (Exception e) {
            // Any exception thrown inside the try, including one from a callback method, ends up
            // here: state is cleared and reason -1 is reported, with fallback text when the
            // exception has no message.
            e.printStackTrace();
            String errorMessage = e.getMessage();
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = "There was an issue with sign in.  Please try again later.";
            }
            Log.error(_LogTag, errorMessage);

            onDisconnected();
            if (_Callback != null) {
                _Callback.OnLoginFailed(-1, errorMessage);
            }
        }
    }

    private boolean hasConnected() {
        return hasInitial && isConnected;
    }

    /**
     * The score is stored before any checks. For example, a call with 120 and sign true while
     * signed out stores "renew", starts sign-in and returns false; after sign-in succeeds,
     * onConnected calls this with 120 and sign false, which submits it.
     */
    public boolean renewLeaderboardCore(int score, boolean sign) {
        currentScore = score;

        if (!hasInitial) {
            return false;
        }
        if (sign) {
            if (!isSignedIn()) {
                currentOperator = "renew";
                // If singIn finds the user already signed in, it does not connect, so the
                // hasConnected check below still decides.
                singIn();
            }

            if (!hasConnected()) {
                return false;
            }
        } else {
            if (!hasConnected()) {
                Log.warn(_LogTag, "connect failed");
                return false;
            }
        }

        Log.info(_LogTag, "Renew leaderboard, leaderboard id:" + leaderboardId + ", score:" + score);

        // submitScore returns nothing here, so true only means the score was handed to the client,
        // not that it was accepted.
        mLeaderboardsClient.submitScore(leaderboardId, score);

        Log.info(_LogTag, "Renew leaderboard success");
        return true;
    }

    /**
     * Returns "uninitialized", "waiting for connect" while sign-in is pending, or "" once the
     * request for the screen has been made; the screen itself opens later, asynchronously.
     */
    public String showLeaderboardCore() {
        if (!hasInitial) {
            return "uninitialized";
        }

        if (!isSignedIn()) {
            currentOperator = "show";
            singIn();
        }

        if (!hasConnected()) {
            return "waiting for connect";
        }

        Log.info(_LogTag, "Show leaderboard, leaderboard id:" + leaderboardId);
        // This asks for the screen listing all leaderboards; leaderboardId is only logged.
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> context.startActivityForResult(intent, RC_UNUSED))
                .addOnFailureListener(e ->
                        handleException(e, "There was an issue communicating with leaderboards."));

        return "";
    }

    /**
     * Only logs the error; the status stays 0 unless the exception is an ApiException.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // A plain exception with details "X" gives "X (status 0). " followed by the exception's
        // text and a full stop.
        String message = String.format("%1$s (status %2$d). %3$s.",
                details, status, e);

        Log.error(_LogTag, message);
    }


    /**
     * Reached only after a successful sign-in with a non-empty id, with account already set, so a
     * replayed "show" sees the user as signed in.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.info(_LogTag, "Connected to Google APIs");
        mLeaderboardsClient = Games.getLeaderboardsClient(context, googleSignInAccount);
        isConnected = true;

        if (currentOperator != null) {
            if (currentOperator == "renew") {
                // Replayed with sign false, so this call cannot start another sign-in.
                renewLeaderboardCore(currentScore, false);
            } else if (currentOperator == "show") {
                showLeaderboardCore();
            }
            // Cleared after the replay, so each pending operation runs at most once.
            currentOperator = null;
        }
    }

    /**
     * Clearing the account makes isSignedIn false afterwards; currentOperator is left as it is, so
     * a later successful sign-in still replays it.
     */
    private void onDisconnected() {
        Log.info(_LogTag, "Disconnected from Google APIs");

        account = null;
        mLeaderboardsClient = null;
        isConnected = false;
    }

    private GoogleSignInAccount account = null;

    /**
     * Returns JSON with Id, Name and, when a photo exists, PictureUri holding only the URL path;
     * returns "" when uninitialized, not signed in, or when building the JSON fails.
     */
    public String getProfile() {
        if (!hasInitial) {
            Log.error(_LogTag, "Uninitialized");
            return "";
        }

        if (!isSignedIn()) {
            Log.warn(_LogTag, "Not logged in!");
            return "";
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("Id", account.getId());
            ret.put("Name", account.getDisplayName());
            Uri uri = account.getPhotoUrl();
            if (uri != null) {
                ret.put("PictureUri", uri.getPath());
            }

            return ret.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.error(_LogTag, "Get profile failed," + e.getMessage());
            return "";
        }
    }
}
