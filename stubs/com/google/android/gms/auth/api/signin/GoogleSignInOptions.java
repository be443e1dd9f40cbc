/*
 * Stand-in for Google sign-in's GoogleSignInOptions: whether an id token is asked for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean mRequestIdToken;

    private GoogleSignInOptions(boolean requestIdToken) {
        mRequestIdToken = requestIdToken;
    }

    public static class Builder {
        private boolean mRequestIdToken;

        public Builder(GoogleSignInOptions options) {
            mRequestIdToken = options.mRequestIdToken;
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * Ignores serverClientId, which the library uses as the id token's audience.
         */
        public Builder requestIdToken(String serverClientId) {
            mRequestIdToken = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestIdToken);
        }
    }
}
