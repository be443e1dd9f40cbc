package com.seldalia.unitysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the example host under Robolectric, as Unity launches its activity, and
 * idles the main looper so that what the plugin starts shows in the log. Run it with
 * mvn -B -q test -Dtest=UnityHostExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void start() {
        Robolectric.buildActivity(UnityHostActivity.class).setup();
        // idle runs only tasks due now. Answers delayed by seconds do not appear in this log.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
