/*
 * Lets tests script the Play store from inside the Google pay way. install reaches the library's
 * client by reflection and swaps in this one, whose methods answer at once on the calling thread.
 * The lists owned, products and consumed are the shared state. purchase and product fill the first
 * two. queryProductDetailsAsync remembers the last listed product, and launchBillingFlow buys it
 * when answer is OK, reporting through the pay way's own PurchasesUpdatedListener. Consuming
 * removes the purchase from owned and records its token. The unused overrides throw, so an
 * unexpected call fails the test.
 */
package com.cyrelia.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.*;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.IapPayWay;
import com.cyrelia.iap.base.report.ReportWrapperIap;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.plugin.core.PluginType;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the Play billing service, which this machine lacks (the library then answers
 * BILLING_UNAVAILABLE, and no test may need more unless it asks): {@link #install} puts this
 * client, connected, in place of the library's inside the Google pay way. It owns the purchases the
 * test gives it, knows the products it lists, answers a purchase with {@link #answer} (OK buys the
 * product last queried) and records what is consumed. Only tests make billing answer paid.
 */
public final class FakeBilling extends BillingClient {
    /**
     * Purchases the store reports as owned. queryPurchasesAsync hands out a copy, so consumeAsync
     * can shrink this list while the pay way still iterates what it got.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Products the store knows, in the order they were added; the last one is what
     * launchBillingFlow buys.
     */
    final List<ProductDetails> products = new ArrayList<>();
    /**
     * Purchase tokens consumed so far, oldest first, for tests to compare against.
     */
    final List<String> consumed = new ArrayList<>();
    /** The answer to a purchase; OPEN leaves the store's purchase screen open (no answer yet). */
    int answer = BillingResponseCode.USER_CANCELED;
    /**
     * launchBillingFlow compares answer with this value before calling the listener, so it must
     * differ from every response code a test uses as an answer.
     */
    static final int OPEN = -100;
    /**
     * This is the Google iap object itself, cast in install, so purchase results reach it just as
     * they would from the library.
     */
    private final PurchasesUpdatedListener listener;
    /**
     * Set by every product query and null until one runs, so a purchase answered OK needs a query
     * first.
     */
    private ProductDetails queried;

    private FakeBilling(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Connects the Google pay way's billing once (the library's client fails here), then swaps this
     * in; the pay way is the plugin that PayHost's app registered.
     */
    static FakeBilling install() throws Exception {
        // The activity comes from PayHost.start, which therefore has to run before install.
        Context context = PayHost.activity;
        IPayWay googlePayWay = PluginManager.getInstance().getPlugin(PluginType.IAP, "google");
        // The path runs from the plugin to its Iap (IapPayWay.mIap), then to the wrapped Google
        // iap (ReportWrapperIap.mIap), then to its mBillingClient. Renaming any of these fields
        // breaks every test that installs.
        Iap iap = (Iap) field(IapPayWay.class, "mIap").get(googlePayWay);
        Object google = field(ReportWrapperIap.class, "mIap").get(iap);
        Field client = field(google.getClass(), "mBillingClient");
        // init runs only while the field is still null. Its callbacks are left empty because
        // whatever client it builds is replaced two lines down.
        if (client.get(google) == null) {
            iap.init(context, new Iap.InitCallback() {
                public void onSuccess(String channel) {
                }

                public void onFail(String channel, int errorCode, String errorMsg) {
                }
            });
        }
        // The cast fails with ClassCastException unless the Google iap object implements
        // PurchasesUpdatedListener.
        FakeBilling fake = new FakeBilling((PurchasesUpdatedListener) google);
        client.set(google, fake);
        return fake;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A completed (state 0) or pending (state 4) purchase of sku, made by uid for order uuid. */
    Purchase purchase(String sku, String uid, String uuid, int state) throws Exception {
        // orderId appends the count of owned purchases, so the first gem60 purchase gets
        // GPA.gem600. nanoTime keeps tokens distinct, so consumeAsync removes only the matching
        // purchase. A null uid or uuid leaves that key out, as JSONObject.put removes a key given
        // null.
        JSONObject json = new JSONObject().put("orderId", "GPA." + sku + owned.size()).put("productId", sku)
                .put("purchaseToken", "token-" + sku + "-" + System.nanoTime()).put("purchaseState", state)
                .put("obfuscatedAccountId", uid).put("obfuscatedProfileId", uuid);
        Purchase purchase = new Purchase(json.toString(), "signature");
        owned.add(purchase);
        return purchase;
    }

    void product(String sku, String title, long micros) throws Exception {
        // formattedPrice divides micros by 1e6 as a double. For example, 990000 gives $0.99 and
        // 5000_000000 gives $5000.0.
        JSONObject json = new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("name", title).put("description", title).put("oneTimePurchaseOfferDetails", new JSONObject()
                        .put("priceAmountMicros", micros).put("priceCurrencyCode", "USD")
                        .put("formattedPrice", "$" + micros / 1e6));
        // The String constructor is reached by reflection and made accessible, so a change to it
        // in the library breaks every test that lists a product.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        products.add(c.newInstance(json.toString()));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("fake billing").build();
    }

    @Override
    public void startConnection(BillingClientStateListener l) {
        // Setup reports OK inside this call, before startConnection returns.
        l.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // A copy, for the reason given at owned.
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        // The parameters are ignored: every known product comes back, and the last one added
        // becomes the one a purchase buys.
        queried = products.isEmpty() ? null : products.get(products.size() - 1);
        l.onProductDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>(products));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = null;
        // Only an OK answer creates a purchase: a completed one with no uid or uuid, added to
        // owned like any other, so it stays owned until consumed.
        if (answer == BillingResponseCode.OK) {
            try {
                bought = new ArrayList<>();
                bought.add(purchase(queried.getProductId(), null, null, 0));
            } catch (Exception e) {
                // The override cannot throw a checked exception, so a JSON failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
        // Every answer except OPEN reaches the listener, OK included. For any answer other than
        // OK, bought stays null.
        if (answer != OPEN) {
            listener.onPurchasesUpdated(result(answer), bought);
        }
        // The launch itself always reports OK; the purchase outcome travels only through the
        // listener call above.
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        consumed.add(params.getPurchaseToken());
        // Matching by token removes exactly the consumed purchase, because purchase makes each
        // token distinct.
        owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        // The pay way hears about the consume before consumeAsync returns.
        l.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    // Not used by the pay way.
    @Override public int getConnectionState() { throw new UnsupportedOperationException(); }
    @Override public BillingResult isFeatureSupported(String s) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void endConnection() { throw new UnsupportedOperationException(); }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(String s, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchasesAsync(String s, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
}
