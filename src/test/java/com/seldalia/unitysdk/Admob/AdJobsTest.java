/*
 * Drives the SDK's ad calls through the example host and checks what reaches Unity's ad callback,
 * read back as "ad <code> <name>" lines. Each test requests an ad under a name and unit id, idles
 * the main looper so the load answer arrives, then shows, hides or closes it by that name.
 * Failures for unknown names or bad input only arrive after about three seconds of idling. The
 * banner tests read the AdView's FrameLayout params on the content view to check its gravity and
 * margins. Two static switches are reset after every test.
 */
package com.seldalia.unitysdk.Admob;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.nCopies;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldalia.unitysdk.Manager.Play68SdkManager;
import com.seldalia.unitysdk.example.HostTestBase;
import com.seldalia.unitysdk.example.UnityHostActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdJobsTest extends HostTestBase {
    /**
     * The show calls take one of these callback interface names as their second argument, which
     * picks interstitial or rewarded handling for the named ad.
     */
    private static final String INTERSTITIAL = IInterstitialAdCallback.name;
    private static final String REWARDED = IRewardedVideoAdCallback.name;

    @After
    public void resetAdSettings() {
        // Both settings are static, so without this reset a test that turns one on would change
        // every test that runs after it.
        RewardedAd.setUserClosesEarly(false);
        Play68SdkManager.AUTO_LOAD_REWARDED = false;
    }

    /** The banner's layout on the content view, or null when it is not on screen. */
    private FrameLayout.LayoutParams banner() {
        AdView banner = onContent(AdView.class);
        // A banner that is hidden or closed is no longer a child of the content view, so null here
        // means "not on screen".
        return banner == null ? null : (FrameLayout.LayoutParams) banner.getLayoutParams();
    }

    @Test
    public void anInterstitialLoadsAndShowsOnce() {
        this.mSdk.getInterstitialAdAsyncV3("inter", "unit");
        idle(0);
        this.mSdk.showAsyncV3("inter", INTERSTITIAL);
        idle(0);
        // The first "ad 0 inter" answers the load and the second answers the show.
        assertEquals(asList("ad 0 inter", "ad 0 inter"), received("ad "));
        // The shown interstitial is used up, so a second show of the same name answers
        // ERROR_AD_NOT_EXISTS as the third answer, but only after idling three seconds.
        this.mSdk.showAsyncV3("inter", INTERSTITIAL);
        idle(3);
        assertEquals("ad " + AdMobManager.ERROR_AD_NOT_EXISTS + " inter", received("ad ").get(2));
    }

    @Test
    public void anUnknownNameOrAnEmptyAdIdErrsAfterThreeSeconds() {
        this.mSdk.showAsyncV3("none", INTERSTITIAL);
        this.mSdk.showAsyncV3("nothing", REWARDED);
        this.mSdk.getInterstitialAdAsyncV3("empty", "");
        // After two seconds there is still no answer, and after one more second all three arrive.
        // This pins the error delay to more than two and at most three seconds, with answers in
        // call order.
        idle(2);
        assertEquals(emptyList(), received("ad "));
        idle(1);
        assertEquals(asList("ad " + AdMobManager.ERROR_AD_NOT_EXISTS + " none", "ad " + AdMobManager.ERROR_AD_NOT_EXISTS + " nothing",
                "ad " + AdMobManager.ERROR_AD_ID_EMPTY + " empty"), received("ad "));
    }

    @Test
    public void aRewardedVideoLoadsAndShowsWithItsReward() {
        this.mSdk.getRewardedVideoAsyncV3("reward", "unit");
        idle(0);
        this.mSdk.showAsyncV3("reward", REWARDED);
        idle(0);
        // By default the rewarded stub plays to the end, so the show answers 0 just like the load.
        assertEquals(asList("ad 0 reward", "ad 0 reward"), received("ad "));
    }

    @Test
    public void closingARewardedVideoBeforeItsRewardIsNotFinished() {
        RewardedAd.setUserClosesEarly(true);
        this.mSdk.getRewardedVideoAsyncV3("reward", "unit");
        idle(0);
        this.mSdk.showAsyncV3("reward", REWARDED);
        // Closing early replaces the show's 0 with ERROR_AD_NOT_FINISH, which arrives within three
        // seconds.
        idle(3);
        assertEquals(asList("ad 0 reward", "ad " + AdMobManager.ERROR_AD_NOT_FINISH + " reward"), received("ad "));
    }

    @Test
    public void aBannerShowsWhereItsPositionSaysHidesAndCloses() {
        this.mSdk.getBannerAsyncV3("banner", "unit");
        idle(0);
        // The position string is split on "|": the second field sets the vertical gravity and the
        // third sets the margin. No idling happens before the asserts, so show and hide change the
        // layout before they return when called on the main thread.
        this.mSdk.showBannerAsyncV3("banner", "x|top|20");
        assertEquals(Gravity.TOP | Gravity.CENTER, banner().gravity);
        assertEquals(20, banner().topMargin);
        this.mSdk.hideBannerAsyncV3("banner");
        assertNull(banner());
        // A negative offset still yields a positive margin, applied to the bottom: -30 becomes
        // bottomMargin 30.
        this.mSdk.showBannerAsyncV3("banner", "x|bottom|-30");
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, banner().gravity);
        assertEquals(30, banner().bottomMargin);
        this.mSdk.closeBannerAsyncV3("banner");
        assertNull(banner());
        // There are five zero answers: load, show, hide, show and close.
        assertEquals(nCopies(5, "ad 0 banner"), received("ad "));

        // After close the name is gone, so this show puts nothing on screen and answers
        // ERROR_AD_NOT_EXISTS as the sixth answer.
        this.mSdk.showBannerAsyncV3("banner", "x|top|20");
        idle(3);
        assertNull(banner());
        assertEquals("ad " + AdMobManager.ERROR_AD_NOT_EXISTS + " banner", received("ad ").get(5));
    }

    @Test
    public void aBannerCentresIgnoresABadOffsetAndCannotHideTwice() {
        this.mSdk.getBannerAsyncV3("banner", "unit");
        idle(0);
        this.mSdk.showBannerAsyncV3("banner", "x|center");
        assertEquals(Gravity.CENTER, banner().gravity);
        // "high" is not a number, so the gravity still changes while both margins stay 0.
        this.mSdk.showBannerAsyncV3("banner", "x|top|high");
        assertEquals(Gravity.TOP | Gravity.CENTER, banner().gravity);
        assertEquals(0, banner().topMargin + banner().bottomMargin);
        this.mSdk.hideBannerAsyncV3("banner");
        this.mSdk.hideBannerAsyncV3("banner");
        idle(3);
        // The answers so far are the load, two shows and the first hide, so the fifth answer
        // (index 4) belongs to the second hide: ERROR_AD_NOT_SHOW.
        assertEquals("ad " + AdMobManager.ERROR_AD_NOT_SHOW + " banner", received("ad ").get(4));
    }

    @Test
    public void theRewardedPoolFillsInTheBackgroundAndServesV4UnderTheCallersName() {
        // The flag is set before a second host is built, because the host from @Before was already
        // created with it off.
        Play68SdkManager.AUTO_LOAD_REWARDED = true;
        Play68SdkManager sdk = Robolectric.buildActivity(UnityHostActivity.class).setup().get().getSdkManager();
        idle(0);
        // One rewarded ad is pooled right after start, and a second after ten more seconds.
        assertEquals(1, sdk.getRewardedVideoAdNum());
        idle(10);
        assertEquals(2, sdk.getRewardedVideoAdNum());
        sdk.getRewardedVideoAsyncV4("pool");
        sdk.showAsyncV4("pool", REWARDED);
        idle(0);
        // A V4 request takes a pooled ad and answers under the caller's name ("pool") for both the
        // get and the show. The pool then drops from two to one.
        assertEquals(asList("ad 0 pool", "ad 0 pool"), received("ad 0 pool"));
        assertEquals(1, sdk.getRewardedVideoAdNum());
    }

    @Test
    public void anEmptyPoolAnswersLoadingForV4() {
        this.mSdk.getRewardedVideoAsyncV4("pool");
        idle(7);
        // With auto-load off the pool is empty, and the V4 get has still not answered after seven
        // seconds.
        assertEquals(emptyList(), received("ad "));
        this.mSdk.showAsyncV4("pool", REWARDED);
        idle(3);
        // After the show and three more seconds, both the get and the show answer ERROR_LOADING.
        assertEquals(nCopies(2, "ad " + AdMobManager.ERROR_LOADING + " pool"), received("ad "));
    }

    @Test
    public void oneAdMaxNumCapsEveryKindAndZeroOrLessIsIgnored() {
        // The 0 and -2 calls are ignored, so the cap stays at the 1 set first.
        this.mSdk.setAdMaxNum(1);
        this.mSdk.setAdMaxNum(0);
        this.mSdk.setAdMaxNum(-2);
        for (String name : asList("a1", "a2", "a3")) {
            this.mSdk.getInterstitialAdAsyncV3("inter-" + name, "unit");
            this.mSdk.getRewardedVideoAsyncV3("reward-" + name, "unit");
            this.mSdk.getBannerAsyncV3("banner-" + name, "unit");
            // Idling after each round lets that round's loads finish before the next requests.
            idle(0);
        }
        idle(3);
        int limit = AdMobManager.ERROR_LIMIT;
        // Only the third request of each kind (a3) answers ERROR_LIMIT.
        assertEquals(asList("ad " + limit + " inter-a3", "ad " + limit + " reward-a3", "ad " + limit + " banner-a3"),
                received("ad " + limit));
    }

    @Test
    public void theTestSuiteOpensWithARequestForTheDeviceAndNotForAnEmptyId() {
        this.mSdk.loadTestSuite("");
        // An empty device id starts no activity at all.
        assertNull(shadowOf(this.mHost).getNextStartedActivity());
        this.mSdk.loadTestSuite("device-1");
        Intent suite = shadowOf(this.mHost).getNextStartedActivity();
        assertEquals(MediationTestSuite.class.getName(), suite.getComponent().getClassName());
        // A device id opens MediationTestSuite with that id as its only test device.
        assertEquals(singletonList("device-1"), suite.getStringArrayListExtra(MediationTestSuite.EXTRA_TEST_DEVICES));
    }
}
