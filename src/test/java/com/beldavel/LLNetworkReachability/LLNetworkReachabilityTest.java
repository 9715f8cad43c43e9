/*
 * Checks that LLNetworkReachabilityInit leads ConnectivityManager to pass network changes on to
 * the game callback. The test fires onAvailable and then onLost for one network on every
 * registered NetworkCallback by hand, and expects one report per event.
 */
package com.beldavel.LLNetworkReachability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.beldavel.Callbacks;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLNetworkReachabilityTest {

    @Test
    public void initCallbackHearsNetworkAvailableAndLost() {
        LLActivity activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        Callbacks changed = new Callbacks();
        LLNetworkReachability.LLNetworkReachabilityInit(changed.callback);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLost(network);
        }

        // Status is read after both events, and the test expects both reports to carry this same
        // value.
        int status = LLNetworkReachability.LLNetworkReachabilityNetworkStatus();
        assertEquals(List.of(List.of(status), List.of(status)), changed.calls);
    }
}
