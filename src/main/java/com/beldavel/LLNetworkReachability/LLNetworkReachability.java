/*
 * Reports network reachability changes to a caller-supplied callback through a singleton.
 * Construction prepares a default-network callback on API 21 and above, and below API 24 it adds
 * an activity hook that unregisters the broadcast receiver on destroy. Initialization stores the
 * callback in a SaveThread proxy, fetches the connectivity service, then listens with
 * registerDefaultNetworkCallback on API 24 and above or with a CONNECTIVITY_ACTION receiver
 * otherwise. Each change and each status query reports the WiFi ordinal.
 */
package com.beldavel.LLNetworkReachability;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.ActivityListenerImpl;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

public class LLNetworkReachability
{
    private static final String TAG = "LLNetworkReachability";

    private ConnectivityManager manager = null;

    private BroadcastReceiver networkChangeReceiver = null;
    /**
     * Built only on API 21 and above; initialize registers it only on API 24 and above.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    private BeldaVelCallbackProxy callbackNetworkReachabilityChanged = null;

    public enum NetworkStatus
    {
        NotReachable,
        ReachableViaWWAN,
        ReachableViaWiFi
    };

    private LLNetworkReachability()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Both overrides call the parent handler and then forward the status ordinal; the null
            // check is needed because this callback is created before the proxy field is assigned
            // at the end of the constructor.
            networkCallback = new ConnectivityManager.NetworkCallback()
            {
                @Override
                public void onAvailable(Network network)
                {
                    super.onAvailable(network);
                    if (callbackNetworkReachabilityChanged != null)
                    {
                        callbackNetworkReachabilityChanged.OnCallback(getNetworkStatus());
                    }
                }

                @Override
                public void onLost(Network network)
                {
                    super.onLost(network);
                    if (callbackNetworkReachabilityChanged != null)
                    {
                        callbackNetworkReachabilityChanged.OnCallback(getNetworkStatus());
                    }
                }
            };
        }

        LLCustomDebug.logDebug(TAG, "Create LLNetworkReachability");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // Below API 24 the receiver is registered on the Activity, so it is unregistered when
            // that Activity is destroyed; the Activity must exist when the singleton is created.
            LLActivity.getSelfInstance().AddHandler( new ActivityListenerImpl()
            {
                @Override
                public void onDestroy()
                {
                    if (networkChangeReceiver != null)
                    {
                        getCurrentActivity().unregisterReceiver(networkChangeReceiver);
                    }
                }
            });
        }
        callbackNetworkReachabilityChanged = new BeldaVelCallbackProxy();
    }

    private static LLNetworkReachability getInstance()
    {
        return LLNetworkReachability.Singleton.getInstance();
    }

    private void initialize(ILLLibSetCallback callback)
    {
        LLCustomDebug.logDebug(TAG, "Initialize");
        // The callback is attached before listening starts, so the first system notification
        // already has a target.
        callbackNetworkReachabilityChanged.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        manager = (ConnectivityManager) getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            manager.registerDefaultNetworkCallback(networkCallback);
        }
        else
        {
            networkChangeReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    callbackNetworkReachabilityChanged.OnCallback(getNetworkStatus());
                }
            };
            // Registered on the current Activity, matching the onDestroy hook that the constructor
            // adds for these API levels.
            getCurrentActivity().registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private Activity getCurrentActivity() {
        return LLActivity.getSelfInstance();
    }

    // Always reports WiFi reachability.
    private int getNetworkStatus()
    {
        // Returns the ordinal, so callers get 2 for ReachableViaWiFi, while NotReachable would be
        // 0 and ReachableViaWWAN 1.
        return LLNetworkReachability.NetworkStatus.ReachableViaWiFi.ordinal();
    }

    // ***************************************************************************
    //								STATIC INTERFACE
    //
    // ***************************************************************************

    public static void LLNetworkReachabilityInit(ILLLibSetCallback callback)
    {
        // Debug logging is turned on before the first getInstance, so on a first call the
        // constructor's debug log runs with logging enabled.
        LLCustomDebug.setEnable(true);
        getInstance().initialize(callback);
    }

    public static int LLNetworkReachabilityNetworkStatus()
    {
        return getInstance().getNetworkStatus();
    }

    // ***************************************************************************
    //								SINGLETON PATTERN
    //
    // ***************************************************************************

    public static class Singleton
    {
        /**
         * The holder class is initialized on first access, so the instance is built on the first
         * getInstance call; a constructor failure there surfaces as an initializer error.
         */
        private final static LLNetworkReachability INSTANCE = new LLNetworkReachability();
        private Singleton(){};
        public static LLNetworkReachability getInstance() {
            return INSTANCE;
        }
    }
}
