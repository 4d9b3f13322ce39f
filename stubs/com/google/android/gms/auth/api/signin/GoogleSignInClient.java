// Stand-in for Google Play services (not served here): a plain replacement that lets the plug-in run.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * The sign-in screen. Whoever plays it answers with a result Intent whose extras "id",
     * "displayName" and "photoUrl" describe the chosen account (see GoogleSignIn).
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null ? new Task<>(account, null)
                : new Task<>(null, new ApiException(4, "Sign in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(context).edit().clear().commit();
        return new Task<>(null, null);
    }
}
