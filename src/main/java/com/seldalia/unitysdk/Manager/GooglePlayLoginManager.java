/*
 * Starts a Google sign-in during construction by launching the sign-in intent with REQUEST_CODE.
 * The activity's result must then be passed to handleActivityResult, which turns the account into
 * UserData or shows a toast for the failure. getLastAccount reads the account already cached on
 * the device without showing UI. Both paths refresh the ID token returned by getIdToken.
 */
package com.seldalia.unitysdk.Manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.R;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayLoginManager {
    private Activity mActivity;
    /**
     * Request code that handleActivityResult matches to recognise this sign-in's result.
     */
    static int REQUEST_CODE = 100;
    /**
     * Type value written into every UserData and account map produced here.
     */
    public static String LOGIN_TYPE = "1";
    /**
     * Status code of the last failed sign-in. It starts at 0 and is not reset by a later success.
     */
    int mResultCode =0;

    private String webClientId;
    /**
     * Null until a sign-in or getLastAccount finds an account, and also null when no web client id
     * was requested.
     */
    private String idToken;


    GooglePlayLoginManager(Activity activity, String webClientId){
        mActivity = activity;
        this.webClientId = webClientId;
        init();
    }

    private void init(){
        Util.log("GooglePlayLoginManager init");

        GoogleSignInOptions gso;

        // Without a web client id only the default profile and email are requested, so no ID token
        // comes back.
        if(TextUtils.isEmpty(webClientId)){
            gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        }else{
            gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
        }

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();


        // The sign-in UI starts at once from the constructor, and its result returns to the
        // activity under REQUEST_CODE.
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE);

    }

    /**
     * Returns an empty string instead of null when no token has been stored.
     */
    String getIdToken(){
        if (idToken != null)
            return idToken;
        return "";
    }

    UserData handleActivityResult  (int requestCode, int resultCode, Intent data){
        // Results for other request codes fall through to null.
        if (requestCode == REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                // An account with no id gives null, just as a failure does.
                if(account != null ){
                    String uid = account.getId();
                    if (uid != null) {
                        String name = account.getDisplayName();
                        // The display name falls back to the id, and a missing photo gives an
                        // empty avatar.
                        if (name == null) {
                            name = uid;
                        }

                        String avatar = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
                        // Kept for getIdToken, and null unless a web client id was configured.
                        idToken = account.getIdToken();

                        return new UserData(uid, name, avatar, LOGIN_TYPE);

                    }
                }
            } catch (ApiException e) {
                Util.log("handleActivityResult: " + e.getLocalizedMessage() + "\n" +e.getMessage() );
                // Each failure is recorded and shown in a toast chosen by status code: a cancel
                // message, an install-Play message, or the raw code with its message.
                mResultCode = e.getStatusCode();
                if(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                    Util.toast(mActivity, mActivity.getString(R.string.user_cancel_login));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.user_cancel_login));

                }else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED){
                    Util.toast(mActivity, mActivity.getString(R.string.please_install_google_play));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.please_install_google_play));

                }else{
                    Util.toast(mActivity, e.getStatusCode()+ " " + e.getLocalizedMessage());
                    Util.log("signInResult:failed code= " + e.getStatusCode());
                }
            }
        }
        return null;
    }

    /**
     * Builds the map from the last signed-in account without showing UI, and returns null when
     * there is no account or the account has no id.
     */
    public Map<String, String> getLastAccount(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);

        if(account != null){
            Map<String, String> userInfo = new HashMap<>();

            String uid = account.getId();
            if (uid == null) {
                return null;
            }
            String name = account.getDisplayName();
            if (name == null) {
                name = uid;
            }

            userInfo.put("id", uid);
            userInfo.put("name", name);
            userInfo.put("avatar", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");

            // Refreshing the token here lets getIdToken return it after a silent restore, without
            // a new sign-in.
            idToken = account.getIdToken();
            userInfo.put("type", LOGIN_TYPE);

            return userInfo;
        }

        return null;
    }

    private void quit(){
        mActivity.finish();
    }
}
