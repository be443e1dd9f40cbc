/*
 * Stand-in for Google sign-in's GoogleSignInClient: makes the Intent that opens the sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final boolean mRequestIdToken;

    GoogleSignInClient(boolean requestIdToken) {
        mRequestIdToken = requestIdToken;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_REQUEST_ID_TOKEN, mRequestIdToken);
    }
}
