/*
 * Runs the activity under Robolectric, buys the SKU given by the sku system property (gem_pack
 * when unset) with "1" as the last purchase argument, and prints every script logged under the
 * engine bridge's tag. With the stub client the buy ends cancelled, not paid.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The README's start: plays the game script and buys -Dsku.
@RunWith(RobolectricTestRunner.class)
public class BuyExample {
    @Test
    public void buy() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        RInferiorityCraven.getInstance(activity).purchase(activity, System.getProperty("sku", "gem_pack"), "1");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println(item.msg);
        }
    }
}
