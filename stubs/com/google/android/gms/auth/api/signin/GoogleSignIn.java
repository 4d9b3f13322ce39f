// Stand-in for Google Play services (not served here): a plain replacement that lets the plug-in run.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The last signed-in account is kept in SharedPreferences, so a later launch finds it.
 */
public class GoogleSignIn {
    private static Context context = null;

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("GoogleSignIn", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains("id")) {
            return null;
        }
        return new GoogleSignInAccount(preferences.getString("id", null),
                preferences.getString("displayName", null), preferences.getString("photoUrl", null));
    }

    /**
     * Reads the sign-in screen's answer: a null Intent or one without an "id" extra is a
     * cancelled sign-in (12501).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new Task<>(null, new ApiException(12501, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("photoUrl"));
        preferences(context).edit()
                .putString("id", account.getId())
                .putString("displayName", account.getDisplayName())
                .putString("photoUrl", data.getStringExtra("photoUrl"))
                .commit();
        return new Task<>(account, null);
    }
}
