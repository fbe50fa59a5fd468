/*
 * Wraps Google Play Billing for one-time in-app products and reports results to the Cocos
 * JavaScript side. A single shared instance builds the billing client and connects at once; on
 * connection it consumes any owned purchases. A purchase request first consumes a matching owned
 * item, then falls back to a saved preference entry, and only then queries the product and opens
 * the billing flow. Each successful consume is reported to JavaScript with the stored callback id,
 * and the result of a purchase flow that is not OK is reported as a cancel.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RInferiorityCraven {
    private BillingClient billingClient;

    private AppActivity activity;
    /**
     * Callback id from the latest querySkuAndLaunch call; the purchase listener saves it under the
     * SKU, and notifyPurchased puts it in front of every result it reports.
     */
    private String callbackId;
    private String prefsName = "Digimon_The_Final_Battle";

    private static RInferiorityCraven instance = null;

    public static void backlogRabbit(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isDigit(chars[i])) {
                continue;
            }
            if (Character.isSpaceChar(chars[i])) {
                continue;
            }

            if (Character.isLetter(chars[i])) {
                continue;
            }
        }
    }

    private RInferiorityCraven(AppActivity activity) {
        this.activity = activity;
        // enablePendingPurchases is required by this Billing Library before build; the listener
        // receives the results of flows started by launchBillingFlow.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        connectBillingClient();
    }

    /**
     * Does nothing while connected; otherwise the setupListener result arrives asynchronously.
     */
    private void connectBillingClient() {
        if (billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(setupListener);
    }

    private BillingClientStateListener setupListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Synchronous query of owned in-app items; each PURCHASED one is consumed, so
                // unconsumed buys from earlier sessions are reported again.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    if (purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                consumePurchase(purchase);
                            }
                        }
                    }
                }
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            // Reconnects at once on each disconnect, with no delay or retry limit.
            connectBillingClient();
        }
    };

    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    // Maps the SKU to the current callback id in preferences before consuming;
                    // purchase later treats a non-empty entry as already bought.
                    saveString(purchase.getSku(), callbackId);
                    consumePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyCancelled();
            } else {
                notifyCancelled();
            }
        }
    };

    /**
     * Consumption lets the item be bought again; JavaScript hears of the purchase only when
     * consumeAsync returns OK, with the purchase JSON.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    notifyPurchased(purchase.getOriginalJson());
                }
            }
        };
        billingClient.consumeAsync(params, listener);
    }

    private void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    private void querySkuAndLaunch(final Activity activity, final String sku, final String callback) {
        // Stored before the asynchronous query so the purchase listener can tag the result.
        callbackId = callback;
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList
                        .isEmpty()) {
                    // Only one SKU is requested, so the first entry is the product; an error or
                    // empty list ends silently, with no callback to JavaScript.
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    launchBillingFlow(activity, skuDetails);
                }
            }
        });
    }

    /**
     * Checks run in order: an owned matching item is consumed and reported; otherwise a saved
     * entry for the SKU is reported without a flow; otherwise the product is queried and bought,
     * but only if the client is already connected.
     */
    public void purchase(final Activity activity, final String sku, final String callback) {
        // loadString returns "" when nothing is saved, so the empty check below covers a missing
        // key.
        String purchaseData = loadString(sku);

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (purchase.getSku().equals(sku)) {
                            consumePurchase(purchase);
                            return;
                        }
                    }
                }
            }
        }

        // The saved value is the callback id written when this SKU was last bought, so it is
        // reported in place of purchase JSON.
        if (purchaseData != null && !purchaseData.isEmpty()) {
            notifyPurchased(purchaseData);
        } else {
            if (instance.billingClient.isReady()) {
                instance.querySkuAndLaunch(activity, sku, callback);
            }
        }
    }

    /**
     * Cocos JavaScript must run on the GL thread, so billing callbacks queue the script there
     * instead of evaluating it directly.
     */
    public void evalOnGLThread(final String str) {
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    private void notifyPurchased(String purchaseData) {
        // Double quotes are escaped so the data fits inside the JavaScript string literal; with
        // callbackId "cb" and data {"a":1} the script is cc.APalingsAccomplished("cb|{\"a\":1}").
        String result = purchaseData.replace("\"", "\\\"");
        result = callbackId + "|" + result;

        evalOnGLThread("cc.APalingsAccomplished(\"" + result + "\")");
    }

    private void notifyCancelled() {
        evalOnGLThread("cc.ASuppliantAnnual(\"\")");

    }

    public void saveString(String key, String value) {
        // Private preferences file named by prefsName; apply writes in the background, so the
        // value can be read back at once but may not yet be on disk.
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferences.edit()
                .putString(key, value)
                .apply();
    }

    public String loadString(String key) {
        SharedPreferences preferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Lazily creates the shared instance; later calls return it and ignore their activity
     * argument.
     */
    public static RInferiorityCraven getInstance(AppActivity activity) {
        if (instance == null) {
            instance = new RInferiorityCraven(activity);
        }
        return instance;
    }
}
