/*
 * Checks that, in this Robolectric setup, LLStoreManagerPurchaseProduct answers through the
 * purchase-failed callback with the product id and order id, and never calls the success callback.
 */
package com.beldavel.LLStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldavel.Callbacks;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLStoreManagerTest {

    @Test
    public void purchaseAnswersThroughThePurchaseFailedCallback() {
        Robolectric.buildActivity(LLActivity.class).setup();
        Callbacks success = new Callbacks();
        Callbacks failed = new Callbacks();
        // Only the success and failed slots are recorded here; the three null slots are left
        // unset.
        LLStoreManager.LLStoreManagerRegisterCallbacks(null, success.callback, failed.callback, null, null);

        LLStoreManager.LLStoreManagerPurchaseProduct("coins_100", "order-1");

        assertEquals(List.of(List.of("coins_100", "order-1")), failed.calls);
        assertTrue(success.calls.isEmpty());
    }
}
