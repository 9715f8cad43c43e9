/*
 * Lazily created singleton that owns exactly one rewarded-video, one interstitial and one banner
 * provider and exposes them through static entry points. Initialization parses an optional JSON
 * network configuration with Gson, filters it by network name, wraps both callbacks in
 * BeldaVelCallbackProxy and passes everything to initialize. initialize requires at least one
 * non-empty ad unit id, then sets up and loads providers by ad type and fires the finished
 * callback. Callbacks set through the static setters are shared by all three providers, which pass
 * their own ad type with each event so a handler can tell formats apart.
 */
package com.beldavel.LLMoPubManager;

import android.content.Context;
import android.util.Log;

import celb.utils.StringUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class LLMoPubManager {
    public static final String TAG = "LLMoPubManager";

    /**
     * Set by the first getInstance call; no code here resets it.
     */
    private static LLMoPubManager _instance;

    /**
     * Maps each ad unit id handled by initializeModules to the provider it configured; two ids of
     * the same type give two keys pointing at the same shared provider.
     */
    private Map<String, MoPubAdsProvider> _activeProviders = new HashMap<>();
    private MoPubBannerProvider _bannerProvider = null;
    /**
     * Starts false; it changes only through setGdprConsent.
     */
    private boolean _gdprConsent = false;

    private MoPubInterstitialProvider _interstitialProvider = null;

    /**
     * One extras map, starting empty, handed to every provider's initialize.
     */
    private Map<String, Object> _localExtras = new HashMap<>();
    private MoPubRewardedVideoProvider _rewardedVideoProvider = null;

    private
    LLMoPubManager()
    {
        _interstitialProvider = new MoPubInterstitialProvider();
        _rewardedVideoProvider = new MoPubRewardedVideoProvider();
        _bannerProvider = new MoPubBannerProvider();
    }

    public
    static
    String
    LLMoPubManagerVersion()
    {
        return "5.11.0";
    }

    public
    static
    boolean
    LLMoPubBannerAvailable()
    {
        return getInstance().getBannerProvider().isAvailable();
    }

    public
    static
    void
    LLMoPubHideBanner()
    {
        getInstance().getBannerProvider().hide();
    }

    /**
     * Static entry that adapts plain arguments to initialize: the JSON text becomes a nested map,
     * the three int flags become booleans, and both callbacks are wrapped in BeldaVelCallbackProxy
     * with SaveThread mode before use.
     */
    public
    static
    void
    LLMoPubManagerInit(
        int[] adTypes,
        String[] adUnitIds,
        String[] networkIds,
        String mediatedNetworkConfigurationJson,
        int bannerSizeId,
        int bannerPositionId,
        int customBannerWidth,
        int customBannerHeight,
        int adShowSequenceId,
        int adFrequencyCapC,
        int adFrequencyCapDefaultC,
        final ILLLibSetCallback onInitializationFinishedCallback,
        final ILLLibSetCallback onConsentFormLoadedFailed
    )
    {
        // Null or empty JSON yields a null map; otherwise Gson parses an object of objects, e.g.
        // {"a":{"k":"v"}} becomes one outer key "a" holding the inner map {k=v}.
        Map<String, Map<String, String>> mediatedNetworkConfiguration =
            mediatedNetworkConfigurationJson == null || mediatedNetworkConfigurationJson.isEmpty()
                ? null
                : new GsonBuilder()
                        .create()
                        .fromJson(
                            mediatedNetworkConfigurationJson,
                            new TypeToken<Map<String, Map<String, String>>>() { }.getType()
                        );
        // keep only the ironsource, unityads and empty-named entries
        if (mediatedNetworkConfiguration != null) {
            // Removal goes through the iterator, since removing from the map inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, Map<String, String>>> entryIterator = mediatedNetworkConfiguration.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Map<String, String>> entry = entryIterator.next();
                // Matching is by substring after lowercasing, so a key containing either name
                // anywhere, in any case, is kept; every other non-empty key is dropped.
                if (!(entry.getKey().toLowerCase().contains("ironsource") || entry.getKey().toLowerCase().contains("unityads") || StringUtils.isEmpty(entry.getKey().toLowerCase()))){
                    entryIterator.remove();
                }
            }
        }
        BeldaVelCallbackProxy wrappedOnInitializationFinishedCallback = new BeldaVelCallbackProxy();
        wrappedOnInitializationFinishedCallback.setCallback(onInitializationFinishedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        BeldaVelCallbackProxy wrappedOnConsentFormLoadedFailed = new BeldaVelCallbackProxy();
        wrappedOnConsentFormLoadedFailed.setCallback(onConsentFormLoadedFailed, BeldaVelCallbackProxy.HandlerMode.SaveThread);

        // Any nonzero flag becomes true, e.g. adShowSequenceId 2 gives true and 0 gives false.
        getInstance()
            .initialize(
                adTypes,
                adUnitIds,
                mediatedNetworkConfiguration,
                networkIds,
                bannerSizeId,
                bannerPositionId,
                customBannerWidth,
                customBannerHeight,
                adShowSequenceId != 0,
                adFrequencyCapC != 0,
                adFrequencyCapDefaultC != 0,
                wrappedOnInitializationFinishedCallback,
                wrappedOnConsentFormLoadedFailed
           )
        ;
    }

    public
    static
    boolean
    LLMoPubManagerIsInterstitialAvailable()
    {
        return getInstance().getInterstitialProvider().isAvailable();
    }

    public
    static
    boolean
    LLMoPubManagerIsVideoAvailable()
    {
        return getInstance().getRewardedVideoProvider().isAvailable();
    }

    public
    static
    void
    LLMoPubManagerShowInterstitial()
    {
        getInstance().getInterstitialProvider().show();
    }

    public
    static
    void
    LLMoPubManagerShowVideo()
    {
        getInstance().getRewardedVideoProvider().show();
    }

    /**
     * Each provider hands the callback to its own proxy in SaveThread mode, so one handler
     * receives show, hide, click and expiry events from all three ad types.
     */
    public
    static
    void
    LLMoPubSetAdCallbacks(
        final ILLLibSetCallback onAdShow,
        final ILLLibSetCallback onAdHide,
        final ILLLibSetCallback onAdClicked,
        final ILLLibSetCallback onAdExpire
    )
    {
        MoPubInterstitialProvider interstitialProvider = getInstance().getInterstitialProvider();
        interstitialProvider.setAdShowCallback(onAdShow);
        interstitialProvider.setAdHideCallback(onAdHide);
        interstitialProvider.setAdClickedCallback(onAdClicked);
        interstitialProvider.setAdExpireCallback(onAdExpire);

        MoPubRewardedVideoProvider rewardedVideoProvider = getInstance().getRewardedVideoProvider();
        rewardedVideoProvider.setAdShowCallback(onAdShow);
        rewardedVideoProvider.setAdHideCallback(onAdHide);
        rewardedVideoProvider.setAdClickedCallback(onAdClicked);
        rewardedVideoProvider.setAdExpireCallback(onAdExpire);

        MoPubBannerProvider bannerProvider = getInstance().getBannerProvider();
        bannerProvider.setAdShowCallback(onAdShow);
        bannerProvider.setAdHideCallback(onAdHide);
        bannerProvider.setAdClickedCallback(onAdClicked);
        bannerProvider.setAdExpireCallback(onAdExpire);
    }

    /**
     * Installs the request and load callbacks on all three providers, in the same way
     * LLMoPubSetAdCallbacks installs the display ones.
     */
    public
    static
    void
    LLMoPubSetCoreCallbacks(
        final ILLLibSetCallback onInitializationFinished,
        final ILLLibSetCallback onAdRequested,
        final ILLLibSetCallback onAdLoad
    )
    {
        MoPubInterstitialProvider interstitialProvider = getInstance().getInterstitialProvider();
        interstitialProvider.setAdRequestedCallback(onAdRequested);
        interstitialProvider.setAdLoadCallback(onAdLoad);

        MoPubRewardedVideoProvider rewardedVideoProvider = getInstance().getRewardedVideoProvider();
        rewardedVideoProvider.setAdRequestedCallback(onAdRequested);
        rewardedVideoProvider.setAdLoadCallback(onAdLoad);

        MoPubBannerProvider bannerProvider = getInstance().getBannerProvider();
        bannerProvider.setAdRequestedCallback(onAdRequested);
        bannerProvider.setAdLoadCallback(onAdLoad);
    }

    public
    static
    void
    LLMoPubSetUserConsent(
        boolean gdprConsent
    )
    {
        getInstance().setGdprConsent(gdprConsent);
    }

    public
    static
    void
    LLMoPubShowBanner()
    {
        getInstance().getBannerProvider().show();
    }

    /**
     * Returns the first non-null, non-empty id in array order, or null when the array is null,
     * empty or holds only null or empty entries; e.g. {"", null, "b"} gives "b".
     */
    private
    String
    getAnyAdUnitId(String[] adUnitIds)
    {
        if (adUnitIds == null) {
            return null;
        }
        for (String adUnitId: adUnitIds) {
            if (adUnitId != null && !adUnitId.isEmpty()) {
                return adUnitId;
            }
        }
        return null;
    }

    /**
     * Creates the manager on the first call and returns that same instance on every later call.
     */
    public
    static
    LLMoPubManager
    getInstance()
    {
        if (_instance == null)
        {
            _instance = new LLMoPubManager();
        }
        return _instance;
    }

    /**
     * Looks up one network's settings map. A key present with a null value returns null; with
     * createIfNotExists a missing key gets a new empty map inserted, so later writes to the result
     * land in the outer map. A null outer map yields null even when createIfNotExists is true.
     */
    private
    Map<String, String>
    getMediatedNetworkConfiguration(Map<String, Map<String, String>> mediatedNetworkConfiguration, String networkName, boolean createIfNotExists)
    {
        if (mediatedNetworkConfiguration == null) {
            return null;
        }
        if (mediatedNetworkConfiguration.containsKey(networkName)) {
            return mediatedNetworkConfiguration.get(networkName);
        }
        if (!createIfNotExists) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        mediatedNetworkConfiguration.put(networkName, result);
        return result;
    }

    private
    void
    initializeModules(
        int[] adTypes,
        String[] adUnitIds,
        int bannerSizeId,
        int bannerPositionId,
        int customBannerWidth,
        int customBannerHeight
    )
    {
        // adTypes and adUnitIds are parallel arrays, so adUnitIds needs at least as many entries
        // as adTypes. E.g. types {1, 4} with ids {"v", "b"} sets up the rewarded-video provider
        // with "v" and the banner with "b". A second entry of a type already seen initializes that
        // same provider again with the later id.
        int adTypesCount = adTypes.length;
        for (int i = 0; i < adTypesCount; i++) {
            String adUnitId = adUnitIds[i];
            switch (adTypes[i]) {
            case MoPubAdsProvider.REWARDED_VIDEO_AD_TYPE:
                _rewardedVideoProvider.initialize(adUnitId, _localExtras);
                _rewardedVideoProvider.load();
                _activeProviders.put(adUnitId, _rewardedVideoProvider);
                break;
            case MoPubAdsProvider.INTERSTITIAL_AD_TYPE:
                _interstitialProvider.initialize(adUnitId, _localExtras);
                _interstitialProvider.load();
                _activeProviders.put(adUnitId, _interstitialProvider);
                break;
            case MoPubAdsProvider.BANNER_AD_TYPE:
                _bannerProvider.initialize(adUnitId, _localExtras, bannerSizeId, bannerPositionId, customBannerWidth, customBannerHeight);
                _bannerProvider.load();
                _activeProviders.put(adUnitId, _bannerProvider);
                break;
            // Unknown types, e.g. 3, are logged and skipped; the loop goes on with the next entry.
            default:
                Log.w(
                    TAG,
                    String.format(Locale.getDefault(), "onInitializationFinished: adType == %d is not supported", adTypes[i])
                );
                break;
            }
        }
    }

    /**
     * Returns null for an id that initializeModules never handled, including any call made before
     * initialization.
     */
    public
    MoPubAdsProvider
    getAdProvider(String idName)
    {
        return _activeProviders.get(idName);
    }

    public
    MoPubBannerProvider
    getBannerProvider()
    {
        return _bannerProvider;
    }

    public
    boolean
    getGdprConsent()
    {
        return _gdprConsent;
    }

    public
    MoPubInterstitialProvider
    getInterstitialProvider()
    {
        return _interstitialProvider;
    }

    public
    MoPubRewardedVideoProvider
    getRewardedVideoProvider()
    {
        return _rewardedVideoProvider;
    }

    public
    void
    hideBanner()
    {
        _bannerProvider.hide();
    }

    public
    void
    initialize(
        final int[] adTypes,
        final String[] adUnitIds,
        Map<String, Map<String, String>> mediatedNetworkConfiguration,
        String[] networkIds,
        int bannerSizeId,
        int bannerPositionId,
        int customBannerWidth,
        int customBannerHeight,
        boolean adShowSequence,
        boolean adFrequencyCapC,
        boolean adFrequencyCapDefaultC,
        final ILLLibSetCallback onInitializationFinishedCallback,
        ILLLibSetCallback onConsentFormLoadedFailed
    )
    {
        // Only one usable id anywhere in the array is needed to pass this check; when it fails, no
        // provider is set up and the finished callback is never invoked.
        final String adUnitId = getAnyAdUnitId(adUnitIds);
        if (adUnitId == null) {
            Log.e(TAG, "initialize: Unable to get AdUnitId to initialize MoPub SDK.");
            return;
        }
        initializeModules(adTypes, adUnitIds, bannerSizeId, bannerPositionId, customBannerWidth, customBannerHeight);
        // Called directly, so this callback must be non-null; it runs once the providers have been
        // asked to load and does not wait for their load results.
        onInitializationFinishedCallback.OnCallback();
    }

    private
    void
    initializeChartboost(Context context, Map<String, Map<String, String>> mediatedNetworkConfiguration)
    {
    }

    private
    void
    initializeAppLovin(Context context)
    {

    }
    /**
     * Instance-level counterparts of the static entry points, each delegating straight to one
     * provider.
     */
    public
    void
    loadInterstitial()
    {
        _interstitialProvider.load();
    }

    public
    void
    loadRewardedVideo()
    {
        _rewardedVideoProvider.load();
    }
    public
    void
    setGdprConsent(boolean _gdprConsent)
    {
        this._gdprConsent = _gdprConsent;
    }

    public
    void
    showBanner()
    {
        _bannerProvider.show();
    }

    public
    void
    showInterstitial()
    {
        _interstitialProvider.show();
    }

    public
    void
    showRewardedVideo()
    {
        _rewardedVideoProvider.show();
    }

    public
    boolean
    isInterstitialAvailable()
    {
        return _interstitialProvider.isAvailable();
    }

    public
    boolean
    isRewardedVideoAvailable()
    {
        return _rewardedVideoProvider.isAvailable();
    }

    public
    boolean
    isBannerAvailable()
    {
        return _bannerProvider.isAvailable();
    }
}
