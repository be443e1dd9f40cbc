/*
 * Drives the SDK's billing calls from the example host against the BillingClient under stubs,
 * which each test fills with products, owned purchases or payments before calling ready(). Unity's
 * answers are read back as "billing <code> <name> <json>" lines for a single item and "billingList
 * ..." lines for a list. Before the store connects every call answers -1, an unknown sku answers
 * -3, and an unpaid purchase answers 1. Purchases reach Unity with renamed fields: times in
 * seconds, orderId as paymentID, and a signedRequest of signature, "--GP--" and the Base64 of the
 * purchase JSON.
 */
package com.seldalia.unitysdk.Manager;

import static com.android.billingclient.api.BillingClient.SkuType.INAPP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.seldalia.unitysdk.example.HostTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;

public class BillingJobsTest extends HostTestBase {
    /**
     * price_amount_micros 1990000 is the $1.99 price; it turns up as 199 in the GameAnalytics log
     * below.
     */
    private static final String GEM = "{\"productId\":\"gem\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"A gem\","
            + "\"iconUrl\":\"https://img/gem.png\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";
    /**
     * Only OWNED counts as bought in the owned list below; PENDING appears only in the history.
     */
    private static final String OWNED = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseTime\":1600000000123,"
            + "\"purchaseToken\":\"tok1\",\"purchaseState\":1,\"developerPayload\":\"p1\"}";
    private static final String PENDING = "{\"orderId\":\"GPA.2\",\"productId\":\"gem\",\"purchaseTime\":1600000100000,"
            + "\"purchaseToken\":\"tok2\",\"purchaseState\":2}";

    private void ready() {
        this.mSdk.onReady("ready");
        // The connection answer is posted to the main looper, so nothing arrives until it is
        // idled.
        idle(0);
    }

    private void ownPurchasedAndPending() throws Exception {
        BillingClient.addOwnedPurchase(INAPP, OWNED, "sig1");
        BillingClient.addOwnedPurchase(INAPP, PENDING, "sig2");
        ready();
    }

    /** The JSON part of the last answer Unity received that starts with the prefix. */
    private static String json(String prefix) {
        // With a limit of 4, "billingList 0 catalog [...]" splits into type, code, name and the
        // JSON, and any spaces inside the JSON stay in the fourth part.
        return last(received(prefix)).split(" ", 4)[3];
    }

    @Test
    public void readyAnswersZeroOnceTheStoreConnects() {
        ready();
        assertEquals(Collections.singletonList("billing 0 ready {}"), received("billing"));
    }

    @Test
    public void callsBeforeReadyAnswerMinusOne() {
        this.mSdk.getCatalogAsync("gem", "catalog");
        // None of these calls is idled, so before ready each one answers -1 with an empty object
        // or list straight away.
        this.mSdk.purchaseAsync("gem", "p", "buy");
        this.mSdk.getPurchasesAsync("owned");
        this.mSdk.getPurchasesHistoryAsync("history");
        this.mSdk.consumePurchaseAsync("tok1", "consume");
        assertEquals(asList("billingList -1 catalog []", "billing -1 buy {}", "billingList -1 owned []",
                "billingList -1 history []", "billing -1 consume {}"), received("billing"));
    }

    @Test
    public void theCatalogListsEachKnownInAppSku() throws Exception {
        BillingClient.addProduct(GEM);
        BillingClient.addProduct("{\"productId\":\"vip\",\"type\":\"subs\"}");
        ready();
        // "vip" is a subscription and "unknown" is not in the catalog, so an in-app query finds
        // only "gem".
        this.mSdk.getCatalogAsync("gem,vip,unknown", "catalog");
        idle(0);
        JSONArray catalog = new JSONArray(json("billingList 0 catalog"));
        assertEquals(1, catalog.length());
        JSONObject gem = catalog.getJSONObject(0);
        // The store's productId and iconUrl reach Unity as productID and imageURI.
        assertEquals("gem", gem.getString("productID"));
        assertEquals("Gem", gem.getString("title"));
        assertEquals("A gem", gem.getString("description"));
        assertEquals("https://img/gem.png", gem.getString("imageURI"));
        assertEquals("$1.99", gem.getString("price"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndAnUnknownSkuAnswersMinusThree() throws Exception {
        BillingClient.addProduct(GEM);
        ready();
        this.mSdk.purchaseAsync("gem", "payload", "buy");
        // The unknown sku answers -3 at once, while the cancel for "gem" is posted. That is why
        // "missing" comes before "buy" even though it was called second.
        this.mSdk.purchaseAsync("unknown", "payload", "missing");
        idle(0);
        // subList(1, 3) skips the "ready" answer at index 0.
        assertEquals(asList("billing -3 missing {}", "billingList 1 buy []"), received("billing").subList(1, 3));
    }

    @Test
    public void aPaidPurchaseReachesUnityAndTheStartedAnalytics() throws Exception {
        // Reflection reaches the SDK's own AnalyticsManager, so the purchase is logged to backends
        // started on it.
        Field field = Play68SdkManager.class.getDeclaredField("mAnalyticsManager");
        field.setAccessible(true);
        AnalyticsManager analytics = (AnalyticsManager) field.get(this.mSdk);
        analytics.initGameAnalytics("key", "secret");
        analytics.initAppsFlyer("dev", "", "");
        BillingClient.addProduct(GEM);
        // With the sku marked paid, the billing flow creates a new owned purchase instead of
        // cancelling.
        BillingClient.markPaid("gem");
        ready();
        this.mSdk.purchaseAsync("gem", "payload", "buy");
        idle(0);

        JSONArray bought = new JSONArray(json("billingList 0 buy"));
        assertEquals(1, bought.length());
        JSONObject purchase = bought.getJSONObject(0);
        // The signedRequest splits into the signature and the Base64 of the purchase's original
        // JSON, and the other fields are checked against that JSON.
        String[] signed = purchase.getString("signedRequest").split("--GP--");
        JSONObject original = new JSONObject(new String(Base64.decode(signed[1], Base64.NO_WRAP)));
        assertEquals("gem", purchase.getString("productID"));
        // purchaseTime is converted from milliseconds to seconds.
        assertEquals(original.getLong("purchaseTime") / 1000, purchase.getLong("purchaseTime"));
        assertEquals(original.getString("purchaseToken"), purchase.getString("purchaseToken"));
        assertEquals(original.getString("orderId"), purchase.getString("paymentID"));
        assertEquals("payload", purchase.getString("developerPayload"));
        // The price of 1,990,000 micros is logged as 199, followed by the title, sku, cart and
        // store.
        assertEquals("business USD 199 Gem gem cart google_play", last(logs("GameAnalytics")));
        // The assertion only accepts an AppsFlyer revenue of exactly 1, followed by a comma.
        assertTrue(last(logs("AppsFlyer")), last(logs("AppsFlyer")).contains("af_revenue=1,"));
    }

    @Test
    public void aPurchaseIsValidatedWhenAppsFlyerHasAPublicKey() {
        AnalyticsManager analytics = new AnalyticsManager(this.mHost);
        analytics.initAppsFlyer("dev", "public-key", "");
        // A non-empty public key makes logPurchase validate through AppsFlyer instead of only
        // tracking the event.
        analytics.logPurchase("USD", 499, "Gem", "gem", "cart", "{}", "google_play", "sig");
        assertEquals("validateAndTrackInAppPurchase 4 USD", last(logs("AppsFlyer")));
        idle(0);
        // Once idled, validation fails, and that failure is logged as its own event.
        assertEquals("trackEvent validate_inapp_failure null", last(logs("AppsFlyer")));
    }

    @Test
    public void ownedPurchasesListOnlyPurchasedOnesInSeconds() throws Exception {
        ownPurchasedAndPending();
        // No idle is needed, because the owned purchases are answered at once.
        this.mSdk.getPurchasesAsync("owned");
        JSONArray owned = new JSONArray(json("billingList 0 owned"));
        assertEquals(1, owned.length());
        JSONObject purchase = owned.getJSONObject(0);
        // 1600000000123 ms becomes 1600000000 s, dropping the 123 ms.
        assertEquals(1600000000L, purchase.getLong("purchaseTime"));
        assertEquals("tok1", purchase.getString("purchaseToken"));
        assertEquals("GPA.1", purchase.getString("paymentID"));
        assertEquals("p1", purchase.getString("developerPayload"));
        // The signature, then "--GP--", then OWNED's JSON in Base64 without line wraps.
        assertEquals("sig1--GP--" + Base64.encodeToString(OWNED.getBytes(), Base64.NO_WRAP), purchase.getString("signedRequest"));
    }

    @Test
    public void theHistoryListsEveryPurchaseWithoutAPaymentId() throws Exception {
        ownPurchasedAndPending();
        this.mSdk.getPurchasesHistoryAsync("history");
        idle(0);
        JSONArray history = new JSONArray(json("billingList 0 history"));
        // The history keeps both purchases, including the pending one, in the order they were
        // added.
        assertEquals(2, history.length());
        assertEquals("tok2", history.getJSONObject(1).getString("purchaseToken"));
        // History records answer with an empty paymentID.
        assertEquals("", history.getJSONObject(0).getString("paymentID"));
    }

    @Test
    public void consumingDropsTheOwnedPurchaseAndAnUnknownTokenIsNotOwned() throws Exception {
        BillingClient.addOwnedPurchase(INAPP, OWNED, "sig1");
        ready();
        this.mSdk.consumePurchaseAsync("tok1", "consume");
        idle(0);
        this.mSdk.getPurchasesAsync("owned");
        this.mSdk.consumePurchaseAsync("tok1", "again");
        idle(0);
        // The first consume answers 0 and removes the purchase, so the owned list is empty and a
        // second consume of the same token answers ITEM_NOT_OWNED (8). Both answers carry the
        // token.
        assertEquals(asList("billing 0 consume {\"purchaseToken\":\"tok1\"}", "billingList 0 owned []",
                "billing " + BillingClient.BillingResponseCode.ITEM_NOT_OWNED + " again {\"purchaseToken\":\"tok1\"}"),
                received("billing").subList(1, 4));
    }

    @Test
    public void afterDestroyBillingAnswersMinusOneUntilReadyAgain() {
        ready();
        // Destroying the activity forwards onDestroy to the SDK; billing calls then answer -1
        // until ready() connects again.
        this.mController.destroy();
        this.mSdk.getCatalogAsync("gem", "catalog");
        ready();
        assertEquals(asList("billing 0 ready {}", "billingList -1 catalog []", "billing 0 ready {}"), received("billing"));
    }
}
