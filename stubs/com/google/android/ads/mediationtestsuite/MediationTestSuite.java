/*
 * Stand-in for AdMob's mediation test suite: keeps the ad request it is given, and launching it
 * starts an Intent naming the suite and that request's test devices.
 */
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;

public class MediationTestSuite {
    public static final String EXTRA_TEST_DEVICES = "testDevices";

    private static AdRequest sAdRequest;

    public static void setAdRequest(AdRequest adRequest) {
        sAdRequest = adRequest;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MediationTestSuite.class);
        if (sAdRequest != null) {
            intent.putStringArrayListExtra(EXTRA_TEST_DEVICES, sAdRequest.getTestDevices());
        }
        context.startActivity(intent);
    }
}
