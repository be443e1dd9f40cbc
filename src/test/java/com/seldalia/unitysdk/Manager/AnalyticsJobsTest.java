/*
 * Checks the analytics side of the SDK by reading what each analytics library logged under its own
 * tag, and what the host's custom event handler received. The host's start logs an "open" event to
 * the backends that need no key and initialises MobileAds. GameAnalytics and AppsFlyer stay silent
 * until they are given non-empty keys, and then log "open" before any later event. Other tests
 * cover the callback data map, locale and country taken from the device configuration, and how
 * AppsFlyer conversion data sets the static entry point.
 */
package com.seldalia.unitysdk.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.seldalia.unitysdk.Class.DataClass.UnityCallbackData;
import com.seldalia.unitysdk.example.HostTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsJobsTest extends HostTestBase {
    @After
    public void clearEntryPoint() {
        // entryPointData is static and is written by the conversion test, so it is cleared to keep
        // it from leaking into other tests.
        Play68SdkManager.entryPointData = "";
    }

    @Test
    public void startLogsOpenAndInitialisesAdsWhileKeylessBackendsStayOff() {
        assertEquals(Collections.singletonList("logEvent open null"), logs("FirebaseAnalytics"));
        assertEquals(Collections.singletonList("logEvent open"), logs("AppEventsLogger"));
        assertEquals(Collections.singletonList("initialize ca-app-pub-3940256099942544~3347511713"), logs("MobileAds"));
        // No keys are given at start, so these two backends log nothing.
        assertTrue(logs("AppsFlyer").isEmpty());
        assertTrue(logs("GameAnalytics").isEmpty());
    }

    @Test
    public void eventsReachTheStartedBackendsAndTheCustomHandler() {
        this.mSdk.logEvent("level_up", "3", "{\"stage\":2}");
        // Index 1 is used because index 0 holds the "open" logged at start.
        assertEquals("logEvent level_up null", logs("FirebaseAnalytics").get(1));
        assertEquals("logEvent level_up", logs("AppEventsLogger").get(1));
        // The custom handler gets the event name, value and JSON exactly as passed.
        assertEquals(Collections.singletonList("event level_up 3 {\"stage\":2}"), received("event "));
    }

    @Test
    public void keyedBackendsStartWithOpenThenGetEventsAndAnEmptyGameKeyOrSecretIsSkipped() {
        // A separate AnalyticsManager on the same host, so the key checks can be exercised
        // directly.
        AnalyticsManager analytics = new AnalyticsManager(this.mHost);
        analytics.initGameAnalytics("", "secret");
        analytics.initGameAnalytics("key", "");
        // An empty game key or an empty secret skips GameAnalytics initialisation completely.
        assertTrue(logs("GameAnalytics").isEmpty());

        analytics.initGameAnalytics("key", "secret");
        analytics.initAppsFlyer("dev", "", "");
        analytics.logEvent("win", "1", "{}");
        // Each keyed backend logs its own "open" right after starting and before the first real
        // event.
        assertEquals(Arrays.asList("initialize key", "design open", "design win"), logs("GameAnalytics"));
        assertEquals(Arrays.asList("init dev", "startTracking", "trackEvent open null", "trackEvent win null"), logs("AppsFlyer"));
    }

    @Test
    public void callbackDataIsStoredReadAndRemoved() {
        // A non-empty key is returned unchanged, so the caller can use it to read the data back.
        assertEquals("shop", this.mSdk.putCallbackDataMap("shop", "OnBuy", "gem"));
        UnityCallbackData data = this.mSdk.getCallbackDataMap("shop");
        assertEquals("OnBuy", data.getUnityFuncName());
        assertEquals("gem", data.getPayload());
        this.mSdk.removeCallbackDataMap("shop");
        assertNull(this.mSdk.getCallbackDataMap("shop"));
        // A null key reads as null rather than failing.
        assertNull(this.mSdk.getCallbackDataMap(null));
    }

    @Test
    public void anEmptyCallbackKeyGetsANew32CharacterKey() {
        String key = this.mSdk.putCallbackDataMap("", "OnBuy", "gem");
        // An empty key is replaced by a new 32-character alphanumeric key, and the data is stored
        // under it.
        assertTrue(key, key.matches("[A-Za-z0-9]{32}"));
        assertEquals("gem", this.mSdk.getCallbackDataMap(key).getPayload());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void localeAndCountryComeFromTheDevice() {
        assertEquals("en_US", this.mSdk.getLocale());
        // The country is the device's region in lower case, while the locale joins language and
        // region with "_".
        assertEquals("us", this.mSdk.getCountryCode());
    }

    @Test
    @Config(qualifiers = "fr")
    public void aLocaleWithoutACountryGivesAnEmptyCountry() {
        // Without a region the locale still ends in "_" and the country is "".
        assertEquals("fr_", this.mSdk.getLocale());
        assertEquals("", this.mSdk.getCountryCode());
    }

    @Test
    public void onlyANonEmptyReferrerInConversionDataBecomesTheEntryPoint() {
        new AnalyticsManager(this.mHost).initAppsFlyer("dev", "", "");
        Map<String, Object> data = new HashMap<>();
        data.put("af_referrer_customer_id", "");
        AppsFlyerLib.getInstance().sendConversionData(data);
        // The conversion answer arrives on the main looper, hence the idle before each check.
        idle(0);
        // An empty af_referrer_customer_id leaves the entry point unchanged.
        assertEquals("", Play68SdkManager.entryPointData);

        data.put("af_referrer_customer_id", "friend42");
        AppsFlyerLib.getInstance().sendConversionData(data);
        idle(0);
        assertEquals("friend42", Play68SdkManager.entryPointData);
    }
}
