// Stand-in for Google Play services (not served here): a plain replacement that lets the plug-in run.
package com.google.android.gms.auth.api.signin;

/** The options carry nothing. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
