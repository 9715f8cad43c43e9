/*
 * Base class for one ad format: it holds six callback proxies, one per event, and stamps each ad
 * with a timestamp taken when its request is announced. Subclasses call the invoke methods as an
 * ad moves through request, load, show, hide, click and expiry. Every invocation passes the ad
 * type and the current identifier, and load, show and expiry also pass elapsed milliseconds. The
 * default initialize does nothing and isAvailable answers false until a subclass overrides them.
 */
package com.beldavel.LLMoPubManager;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.util.Calendar;
import java.util.Map;

public class MoPubAdsProvider {
    /**
     * Result codes passed to the load, show and hide callbacks.
     */
    public static final int RESULT_SUCCEEDED = 1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SKIP = 2;

    /**
     * Distinct type codes that LLMoPubManager switches on to pick a provider, and that every
     * callback of this provider reports.
     */
    public static final int BANNER_AD_TYPE = 4;
    public static final int INTERSTITIAL_AD_TYPE = 2;
    public static final int REWARDED_VIDEO_AD_TYPE = 1;

    private BeldaVelCallbackProxy _adClickedCallback;
    private BeldaVelCallbackProxy _adExpireCallback;
    private BeldaVelCallbackProxy _adHideCallback;
    private BeldaVelCallbackProxy _adLoadCallback;
    private BeldaVelCallbackProxy _adRequestedCallback;
    private BeldaVelCallbackProxy _adShowCallback;

    private int _adType;

    /**
     * Milliseconds from request to load for the current ad, recorded by invokeAdLoadCallback and
     * subtracted by the show and expiry callbacks.
     */
    private long _currentAdLoadTimeInterval = 0;
    /**
     * Wall-clock milliseconds of the latest request; its decimal string serves as the ad
     * identifier, and it stays 0 until the first request.
     */
    private long _currentAdTimeStamp = 0;

    public
    MoPubAdsProvider(
        int adType
    )
    {
        this._adType = adType;
        _adRequestedCallback = new BeldaVelCallbackProxy();
        _adLoadCallback = new BeldaVelCallbackProxy();
        _adShowCallback = new BeldaVelCallbackProxy();
        _adHideCallback = new BeldaVelCallbackProxy();
        _adClickedCallback = new BeldaVelCallbackProxy();
        _adExpireCallback = new BeldaVelCallbackProxy();
    }

    protected
    void
    assignNewAdIdentifier()
    {
        // Two requests within the same millisecond get the same identifier.
        _currentAdTimeStamp = Calendar.getInstance().getTimeInMillis();
    }

    void
    initialize(
        String adUnitId,
        Map<String, Object> extra
    )
    {
    }

    public
    boolean
    isAvailable()
    {
        return false;
    }

    public
    int
    getAdType()
    {
        return _adType;
    }

    public
    String
    getCurrentAdIdentifier()
    {
        return Long.toString(_currentAdTimeStamp);
    }

    protected
    long
    getTimeInterval()
    {
        // Milliseconds since the latest request; before any request the stamp is 0, so this gives
        // the full current epoch time.
        return Calendar.getInstance().getTimeInMillis() - _currentAdTimeStamp;
    }

    protected
    void
    invokeAdClickedCallback()
    {
        _adClickedCallback.OnCallback(_adType, getCurrentAdIdentifier());
    }

    protected
    void
    invokeAdExpireCallback()
    {
        // Reports time since the ad finished loading: e.g. loaded 800 ms after its request and
        // expired 5000 ms after it gives 4200.
        _adExpireCallback.OnCallback(_adType, (int)(getTimeInterval() - _currentAdLoadTimeInterval), getCurrentAdIdentifier());
    }

    protected
    void
    invokeAdHideCallback(
        int result
    )
    {
        invokeAdHideCallback(result, "");
    }

    protected
    void
    invokeAdHideCallback(
        int result,
        String errorMessage
    )
    {
        _adHideCallback.OnCallback(_adType, result, errorMessage, getCurrentAdIdentifier());
    }

    protected
    void
    invokeAdLoadCallback(
        int result
    )
    {
        invokeAdLoadCallback(result, "");
    }

    protected
    void
    invokeAdLoadCallback(
        int result,
        String errorMessage
    )
    {
        // Stored before invoking so later show and expiry timings can subtract it; a load with no
        // earlier request measures from stamp 0.
        _currentAdLoadTimeInterval = getTimeInterval();
        _adLoadCallback.OnCallback(_adType, (int) _currentAdLoadTimeInterval, result, errorMessage, getCurrentAdIdentifier());
    }

    protected
    void
    invokeAdRequestedCallback()
    {
        assignNewAdIdentifier();
        _adRequestedCallback.OnCallback(_adType, getCurrentAdIdentifier());
    }

    protected
    void
    invokeAdShowCallback(
        int result
    )
    {
        invokeAdShowCallback(result, "");
    }

    protected
    void
    invokeAdShowCallback(
        int result,
        String errorMessage
    )
    {
        // The third value is time since load, e.g. loaded at +300 ms and shown at +2300 ms after
        // the request gives 2000.
        _adShowCallback.OnCallback(_adType, result, (int)(getTimeInterval() - _currentAdLoadTimeInterval), errorMessage, getCurrentAdIdentifier());
    }

    /**
     * Every setter wires the callback into a proxy created in the constructor, so the invoke
     * methods never dereference a null proxy.
     */
    public
    void
    setAdClickedCallback(
        ILLLibSetCallback adClickedCallback
    )
    {
        _adClickedCallback.setCallback(adClickedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    public
    void
    setAdExpireCallback(
        ILLLibSetCallback adExpireCallback
    )
    {
        _adExpireCallback.setCallback(adExpireCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    public
    void
    setAdHideCallback(
        ILLLibSetCallback adHideCallback
    )
    {
        _adHideCallback.setCallback(adHideCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    public
    void
    setAdLoadCallback(
        ILLLibSetCallback adLoadCallback
    )
    {
        _adLoadCallback.setCallback(adLoadCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    public
    void
    setAdRequestedCallback(
        ILLLibSetCallback adRequestedCallback
    )
    {
        _adRequestedCallback.setCallback(adRequestedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    public
    void
    setAdShowCallback(
        ILLLibSetCallback adShowCallback
    )
    {
        _adShowCallback.setCallback(adShowCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }
}
