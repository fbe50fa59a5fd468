/*
 * Robolectric tests of RInferiorityCraven against the stub billing client, each checking the last
 * script logged under the engine bridge's tag. They cover a purchase held at launch, a buy the
 * stub cancels, and a paid buy fed to the bridge's listener by hand. The singleton and the shared
 * store are both static, so each test resets them first.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RInferiorityCravenTest {
    private static final String JSON = "{\"productId\":\"gem_pack\",\"purchaseToken\":\"token-1\",\"purchaseState\":1}";
    /**
     * Puts a backslash before each quote, as the bridge writes the JSON inside a quoted script
     * argument.
     */
    private static final String ESCAPED = JSON.replace("\"", "\\\"");

    @Before
    public void resetInstanceAndStore() throws Exception {
        // Clears the private static singleton by reflection, so getInstance builds a fresh bridge
        // for this test's activity.
        Field instance = RInferiorityCraven.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingClient.store.clear();
    }

    private AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private String lastScript() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        // Throws if nothing was logged; only the newest script is checked.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startConsumesHeldPurchaseAndDeliversIt() throws Exception {
        BillingClient.store.add(new Purchase(JSON, ""));
        launch();
        // Launching alone consumes and delivers the held purchase; the part before the bar is null
        // because no purchase call supplied a value.
        assertEquals("cc.APalingsAccomplished(\"null|" + ESCAPED + "\")", lastScript());
    }

    @Test
    public void unpaidBuyIsCancelled() {
        AppActivity activity = launch();
        RInferiorityCraven.getInstance(activity).purchase(activity, "gem_pack", "7");
        // The stub's billing flow reports USER_CANCELED, so the bridge sends the cancel script
        // with an empty argument.
        assertEquals("cc.ASuppliantAnnual(\"\")", lastScript());
    }

    @Test
    public void paidBuyIsRecordedConsumedAndDelivered() throws Exception {
        AppActivity activity = launch();
        RInferiorityCraven bridge = RInferiorityCraven.getInstance(activity);
        bridge.purchase(activity, "gem_pack", "7");

        // The store took no payment; the test pays as the store would.
        Purchase purchase = new Purchase(JSON, "");
        // The stub's consumeAsync answers OK only for a token still in the store, so the purchase
        // goes there first.
        BillingClient.store.add(purchase);
        // Reaches the bridge's private purchasesListener by reflection and calls it with OK and
        // the stored purchase.
        Field listener = RInferiorityCraven.class.getDeclaredField("purchasesListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(bridge)).onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase));

        assertEquals("cc.APalingsAccomplished(\"7|" + ESCAPED + "\")", lastScript());
        assertEquals("7", bridge.loadString("gem_pack"));
        bridge.purchase(activity, "gem_pack", "8");
        // Buying the same SKU again with "8" delivers "7|7": the saved value fills both places and
        // no purchase JSON is sent.
        assertEquals("cc.APalingsAccomplished(\"7|7\")", lastScript());
    }
}
