/*
 * Checks GamePlay's sign-in, sign-out, profile and leaderboard behaviour. Each
 * GoogleAccountCallback call is recorded as a string in calls, so that a test can assert the exact
 * order of outcomes. Each test begins with relaunch, which resets GamePlay's instance fields by
 * reflection while sign-in data kept in SharedPreferences stays. Sign-in screens are answered by
 * taking the last activity started for result and passing its answer to GamePlay.onActivityResult
 * directly.
 */
package com.zl.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /**
     * Entries read "succeed id", "failed reason message" or "logout flag", in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private final GamePlay gamePlay = GamePlay.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        relaunch();
        gamePlay.setCallback(new GoogleAccountCallback() {
            public void OnLoginFailed(int failReason, String errorMessage) {
                calls.add("failed " + failReason + " " + errorMessage);
            }

            public void OnLoginSucceed(String userId) {
                calls.add("succeed " + userId);
            }

            public void OnLogout(Boolean isSuccess) {
                calls.add("logout " + isSuccess);
            }
        });
    }

    /** A new launch of the game: the shared GamePlay starts empty again, stored data stays. */
    private void relaunch() throws Exception {
        // A new instance supplies the launch-time value of every field. Static fields are skipped,
        // and _Callback is kept so that recording goes on across a relaunch within one test.
        GamePlay fresh = new GamePlay();
        for (Field field : GamePlay.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("_Callback")) {
                field.setAccessible(true);
                field.set(gamePlay, field.get(fresh));
            }
        }
        // A new activity per launch means the started-for-result queue holds only this launch's
        // screens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Answers the sign-in screen as the player does, with an account or (id null) cancelled. */
    private void answerSignIn(String id, String photoUrl) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamePlay.RC_SIGN_IN, screen.requestCode);
        // A null Intent is read by GoogleSignIn as a cancelled sign-in. RESULT_OK is passed either
        // way, so only the Intent decides the outcome.
        Intent answer = id == null ? null
                : new Intent().putExtra("id", id).putExtra("displayName", "Ann").putExtra("photoUrl", photoUrl);
        gamePlay.onActivityResult(screen.requestCode, Activity.RESULT_OK, answer);
    }

    private void signIn(String id) {
        gamePlay.initial(activity);
        gamePlay.singIn();
        answerSignIn(id, null);
    }

    @Test
    public void initialSignsInSilentlyOnlyAPlayerWhoSignedInBefore() throws Exception {
        // initial(null) must neither report nor fail, and a first launch with no stored account
        // stays silent.
        gamePlay.initial(null);
        gamePlay.initial(activity);
        assertTrue(calls.isEmpty());
        assertFalse(gamePlay.isSignedIn());

        signIn("p1");
        relaunch();
        gamePlay.initial(activity);
        // Two successes: one from the answered screen, and one from the silent sign-in that
        // initial makes after relaunch with the stored account.
        assertEquals("[succeed p1, succeed p1]", calls.toString());
        assertTrue(gamePlay.isSignedIn());
    }

    @Test
    public void singInStartsTheScreenOrReportsAtOnce() {
        gamePlay.singIn();
        // singIn before initial reports failReason 0 with "Uninitialized".
        assertEquals("[failed 0 Uninitialized]", calls.toString());

        signIn("p1");
        // When already signed in, singIn starts no screen and reports success at once.
        gamePlay.singIn();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[failed 0 Uninitialized, succeed p1, succeed p1]", calls.toString());
    }

    @Test
    public void onActivityResultReportsEachOutcome() {
        // An empty id counts as a failure (reason 0, "UserId is empty") and leaves the player
        // signed out.
        signIn("");
        assertFalse(gamePlay.isSignedIn());
        gamePlay.singIn();
        answerSignIn(null, null);
        assertFalse(gamePlay.isSignedIn());
        assertEquals("[failed 0 UserId is empty, failed 1 You canceled sign in.]", calls.toString());
    }

    @Test
    public void failedTasksGiveTheirTextsAndFailReasons() throws Exception {
        gamePlay.initial(activity);
        Method afterSignIn = GamePlay.class.getDeclaredMethod("afterSignIn", boolean.class, Task.class);
        afterSignIn.setAccessible(true);
        // Task takes (result, exception). The test expects the silent case (true) to give a fixed
        // network message, the other case to give "code: message", and a Task with neither result
        // nor exception to give failReason -1.
        afterSignIn.invoke(gamePlay, true, new Task<>(null, new ApiException(4, "Sign in required")));
        afterSignIn.invoke(gamePlay, false, new Task<>(null, new ApiException(8, "Internal error")));
        afterSignIn.invoke(gamePlay, false, new Task<>(null, null));
        assertEquals("failed 1 Network error, please try again later.", calls.get(0));
        assertEquals("failed 1 8: Internal error", calls.get(1));
        assertTrue(calls.get(2).startsWith("failed -1 "));
    }

    @Test
    public void signOutReportsAndForgetsThePlayer() throws Exception {
        // Sign-out before initial reports false; after initial it reports true even with nobody
        // signed in. Once signed out, a relaunch finds no account, so no succeed follows.
        gamePlay.signOut();
        gamePlay.initial(activity);
        gamePlay.signOut();
        signIn("p1");
        gamePlay.signOut();
        assertFalse(gamePlay.isSignedIn());
        relaunch();
        gamePlay.initial(activity);
        assertEquals("[logout false, logout true, succeed p1, logout true]", calls.toString());
    }

    @Test
    public void getProfileGivesTheSignedInPlayer() {
        // The profile is "" until someone is signed in.
        assertEquals("", gamePlay.getProfile());
        gamePlay.initial(activity);
        assertEquals("", gamePlay.getProfile());

        signIn("p1");
        // With no photo URL, the JSON has only Id and Name.
        assertEquals("{\"Id\":\"p1\",\"Name\":\"Ann\"}", gamePlay.getProfile());
        gamePlay.signOut();
        gamePlay.singIn();
        answerSignIn("p2", "https://photos.example/ann.png");
        assertEquals("{\"Id\":\"p2\",\"Name\":\"Ann\",\"PictureUri\":\"\\/ann.png\"}", gamePlay.getProfile());
    }

    /** Shows the leaderboards and returns the screen's extra for the manifest's leaderboard. */
    private long shownScore() {
        // showLeaderboard returns "" when it opens the screen; a missing score extra reads as -1.
        assertEquals("", GamePlay.showLeaderboard(activity, "board"));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamePlay.RC_UNUSED, screen.requestCode);
        return screen.intent.getLongExtra("leaderboard_high_score", -1);
    }

    @Test
    public void renewLeaderboardSubmitsTheBestScoreOnceSignedIn() {
        // Before initial it returns false. After initial but signed out, false with the flag false
        // starts no screen.
        assertFalse(GamePlay.renewLeaderboard(activity, "board", 10, true));
        gamePlay.initial(activity);
        assertFalse(GamePlay.renewLeaderboard(activity, "board", 20, false));

        // With the flag true it still returns false, but it starts sign-in and keeps 30, which is
        // submitted once the answer arrives.
        assertFalse(GamePlay.renewLeaderboard(activity, "board", 30, true));
        answerSignIn("p1", null);
        assertEquals(30, shownScore());

        // When signed in, both calls return true whatever the flag. 25 does not replace 30, but 40
        // does.
        assertTrue(GamePlay.renewLeaderboard(activity, "board", 25, true));
        assertTrue(GamePlay.renewLeaderboard(activity, "board", 40, false));
        assertEquals(40, shownScore());
    }

    @Test
    public void showLeaderboardWaitsForSignInThenShowsOnce() {
        // The answers move from "uninitialized" to "waiting for connect", and the second one also
        // starts sign-in.
        assertEquals("uninitialized", GamePlay.showLeaderboard(activity, "board"));
        gamePlay.initial(activity);
        assertEquals("waiting for connect", GamePlay.showLeaderboard(activity, "board"));
        answerSignIn("p1", null);
        // Answering the sign-in opens the waiting leaderboard by itself; cancelling that screen
        // leaves the player signed in.
        assertEquals(GamePlay.RC_UNUSED, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        gamePlay.onActivityResult(GamePlay.RC_UNUSED, Activity.RESULT_CANCELED, null);
        assertTrue(gamePlay.isSignedIn());

        gamePlay.signOut();
        gamePlay.singIn();
        answerSignIn("p1", null);
        // A later sign-in does not reopen it, so a waiting leaderboard is shown only once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
