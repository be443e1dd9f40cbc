/*
 * Covers Google Play sign-in as Unity drives it. googlePlayLogin starts the sign-in screen for a
 * result with request code 100 and shows a ProgressBar on the content view. The host forwards the
 * activity result to the SDK, which answers "login <code> <name> <user>" and hides the spinner. A
 * result with an account answers 0 with the user. Results without one answer with their status
 * code, a null user and a toast chosen by that code. Results that come before a login, or that
 * carry another request code, are ignored.
 */
package com.seldalia.unitysdk.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.seldalia.unitysdk.R;
import com.seldalia.unitysdk.example.HostTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;

public class LoginJobsTest extends HostTestBase {
    /** Unity's login call; returns the sign-in Intent it started. */
    private Intent login() {
        this.mSdk.googlePlayLogin("OnLogin");
        ShadowActivity.IntentForResult started = shadowOf(this.mHost).getNextStartedActivityForResult();
        // The SDK must start the sign-in with request code 100, which is also the code the tests
        // below forward.
        assertEquals(100, started.requestCode);
        return started.intent;
    }

    /** The sign-in screen answers and the host forwards its result, as Unity's activity does. */
    private String answer(Intent signIn, Intent result) {
        // receiveResult goes through the host's onActivityResult, which forwards it to the SDK.
        // The answer is posted to the main looper, hence the idle.
        shadowOf(this.mHost).receiveResult(signIn, Activity.RESULT_OK, result);
        idle(0);
        return last(received("login "));
    }

    @Test
    public void aSignedInAccountReachesUnityAndTheSpinnerGoes() {
        Intent signIn = login();
        assertEquals(View.VISIBLE, onContent(ProgressBar.class).getVisibility());
        // The user's type comes through as 1.
        assertEquals("login 0 OnLogin g1|Ann|https://img/a.png|1",
                answer(signIn, GoogleSignIn.resultIntent(signIn, "g1", "Ann", "https://img/a.png", "token")));
        assertEquals(View.GONE, onContent(ProgressBar.class).getVisibility());

        // A new GooglePlayLoginManager still returns the account, so the last account is kept
        // outside any one manager instance.
        Map<String, String> last = new GooglePlayLoginManager(this.mHost, "").getLastAccount();
        assertEquals("g1", last.get("id"));
        assertEquals("Ann", last.get("name"));
        assertEquals("https://img/a.png", last.get("avatar"));
    }

    @Test
    public void anAccountWithoutNameOrPhotoUsesItsIdAndAnEmptyAvatar() {
        Intent signIn = login();
        // A null display name falls back to the id, and a null photo gives an empty avatar.
        assertEquals("login 0 OnLogin g2|g2||1", answer(signIn, GoogleSignIn.resultIntent(signIn, "g2", null, null, null)));
    }

    @Test
    public void aResultWithoutAnAccountGivesItsStatusCodeNoUserAndItsToast() {
        Intent signIn = login();
        // A null result answers 12501 and shows the cancel toast.
        assertEquals("login 12501 OnLogin null", answer(signIn, null));
        assertEquals(this.mHost.getString(R.string.user_cancel_login), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, onContent(ProgressBar.class).getVisibility());

        signIn = login();
        // Status 12500 shows the "install Google Play" toast.
        assertEquals("login 12500 OnLogin null", answer(signIn, GoogleSignIn.statusIntent(12500)));
        assertEquals(this.mHost.getString(R.string.please_install_google_play), ShadowToast.getTextOfLatestToast());

        signIn = login();
        assertEquals("login 7 OnLogin null", answer(signIn, GoogleSignIn.statusIntent(7)));
        // Any other status shows a toast that starts with its code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("7 "));
    }

    @Test
    public void resultsBeforeLoginOrForAnotherRequestCodeAreIgnored() {
        Intent account = GoogleSignIn.resultIntent(new Intent(), "g3", "Bo", null, null);
        // This arrives before any login, so it gets no answer.
        this.mSdk.onActivityResult(100, Activity.RESULT_OK, account);
        login();
        // Request code 101 is not the sign-in code, so the spinner shown by the login stays
        // visible.
        this.mSdk.onActivityResult(101, Activity.RESULT_OK, account);
        idle(0);
        assertEquals(Collections.emptyList(), received("login "));
        assertEquals(View.VISIBLE, onContent(ProgressBar.class).getVisibility());
    }

    @Test
    public void aResultRightAfterLoginOnUnitysThreadStillHidesTheSpinner() throws Exception {
        // Login and result are both called from a non-main thread, one right after the other.
        // After idling the spinner must be gone, so the hide may never be overtaken by the show.
        Executors.newSingleThreadExecutor().submit(() -> {
            this.mSdk.googlePlayLogin("OnLogin");
            this.mSdk.onActivityResult(100, Activity.RESULT_CANCELED, null);
        }).get();
        idle(0);
        assertEquals(View.GONE, onContent(ProgressBar.class).getVisibility());
    }
}
