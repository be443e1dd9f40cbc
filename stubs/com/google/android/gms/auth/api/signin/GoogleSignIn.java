/*
 * Stand-in for Google sign-in's GoogleSignIn. Nobody is signed in until a test's own call
 * (resultIntent, statusIntent) makes the result Intent that the sign-in screen would return.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String EXTRA_REQUEST_ID_TOKEN = "requestIdToken";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_PHOTO_URL = "photoUrl";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_STATUS_CODE = "statusCode";

    private static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options.mRequestIdToken);
    }

    /** A test's own call: the sign-in screen's answer to signInIntent for this account. */
    public static Intent resultIntent(Intent signInIntent, String id, String displayName, String photoUrl, String idToken) {
        return new Intent(signInIntent).putExtra(EXTRA_ID, id).putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_PHOTO_URL, photoUrl).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    /** A test's own call: the sign-in screen's answer when it ends without an account. */
    public static Intent statusIntent(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS_CODE, statusCode);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            int statusCode = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return new Task<>(null, new ApiException(statusCode));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        sLastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl),
                data.getBooleanExtra(EXTRA_REQUEST_ID_TOKEN, false) ? data.getStringExtra(EXTRA_ID_TOKEN) : null);
        return new Task<>(sLastAccount, null);
    }

    /**
     * Held only in memory here, so it is null after a process restart, unlike Google sign-in,
     * which keeps it.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }
}
