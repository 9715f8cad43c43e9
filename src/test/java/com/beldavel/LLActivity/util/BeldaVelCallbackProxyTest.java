/*
 * Checks that a proxy set up on the main thread queues a worker thread's OnCallback on the main
 * Looper instead of calling it on the worker.
 */
package com.beldavel.LLActivity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldavel.Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeldaVelCallbackProxyTest {

    @Test
    public void saveThreadDeliversOnTheThreadThatSetTheCallback() throws InterruptedException {
        Callbacks callbacks = new Callbacks();
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy(callbacks.callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        Thread worker = new Thread(() -> proxy.OnCallback("from worker", 7));
        worker.start();
        worker.join();
        // The worker has finished, yet nothing is recorded until the main Looper runs its queued
        // call.
        assertTrue(callbacks.calls.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(List.of("from worker", 7)), callbacks.calls);
    }
}
