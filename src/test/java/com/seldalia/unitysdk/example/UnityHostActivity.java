/*
 * Each callback becomes one log line under TAG in the form "<kind> <code> <name> <detail>".
 * HostTestBase.received filters these lines by prefix and the tests compare whole strings, so
 * changing a format here breaks their assertions.
 */
package com.seldalia.unitysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Interface.BillingCallbackInterface;
import com.seldalia.unitysdk.Manager.Play68SdkManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does Unity's part and no more: builds Play68SdkManager from this activity, hands in the four
 * callback interfaces as Unity's proxies would (each logs what it receives under TAG), and
 * forwards activity results and onDestroy.
 */
public class UnityHostActivity extends Activity {
    /**
     * The tag that HostTestBase.received reads Unity's answers from.
     */
    public static final String TAG = "UnityHost";
    private Play68SdkManager mSdkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is built in onCreate, so by the time Robolectric's setup() returns,
        // getSdkManager() is non-null and all four callbacks are set.
        this.mSdkManager = new Play68SdkManager(this);
        // Ad answers log as "ad <code> <name>", for example "ad 0 inter".
        this.mSdkManager.setAdCallbackInterface((code, name) -> Log.d(TAG, "ad " + code + " " + name));
        // Login answers log as "login <code> <name> <user>", with the user built by describe().
        this.mSdkManager.setLoginCallbackInterface((code, name, user) -> Log.d(TAG, "login " + code + " " + name + " " + describe(user)));
        this.mSdkManager.setCustomLogEventHandler((event, value, json) -> Log.d(TAG, "event " + event + " " + value + " " + json));
        this.mSdkManager.setBillingCallbackInterface(new BillingCallbackInterface() {
            @Override
            public void onCallback(int code, String name, JSONObject item) {
                // JSONObject.toString gives compact JSON, for example "billing 0 ready {}".
                Log.d(TAG, "billing " + code + " " + name + " " + item);
            }

            @Override
            public void onCallbackList(int code, String name, JSONArray list) {
                // Lists log the same way, for example "billingList -1 catalog []".
                Log.d(TAG, "billingList " + code + " " + name + " " + list);
            }
        });
    }

    private static String describe(UserData user) {
        // A missing user logs as "null", as in "login 12501 OnLogin null". Otherwise the fields
        // are joined with "|", so "g2|g2||1" means an empty avatar.
        return user == null ? "null" : user.getId() + "|" + user.getName() + "|" + user.getAvatar() + "|" + user.getType();
    }

    public Play68SdkManager getSdkManager() {
        return this.mSdkManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code; the SDK decides which ones to
        // ignore.
        this.mSdkManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, so it cleans up while the activity is still
        // alive.
        this.mSdkManager.onDestroy();
        super.onDestroy();
    }
}
