package com.seldalia.unitysdk.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldalia.unitysdk.example.HostTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AnalyticsJobsTest extends HostTestBase {
    @Test
    public void startLogsOpenAndInitialisesAdsWhileKeylessBackendsStayOff() {
        assertEquals(Collections.singletonList("logEvent open null"), logs("FirebaseAnalytics"));
        assertEquals(Collections.singletonList("logEvent open"), logs("AppEventsLogger"));
        assertEquals(Collections.singletonList("initialize ca-app-pub-3940256099942544~3347511713"), logs("MobileAds"));
        assertTrue(logs("AppsFlyer").isEmpty());
        assertTrue(logs("GameAnalytics").isEmpty());
    }
}
