/*
 * Banner provider that uses a blank FrameLayout as the banner view and attaches it over the main
 * activity's content at a chosen gravity and pixel size. Its initialize must receive a non-empty
 * ad unit id, otherwise load refuses to run. load creates the view on the UI thread, marks the
 * banner available and reports request and load; show and hide record the wanted visibility and
 * attach or detach the view on the UI thread. A show asked for before loading finishes is replayed
 * once the view exists, and a state flag lets show and hide callbacks fire only when the reported
 * visibility actually changes.
 */
package com.beldavel.LLMoPubManager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

class MoPubBannerProvider
    extends MoPubAdsProvider
{
    /**
     * Position ids handled by setBannerPosition; any other value falls back to bottom center.
     */
    private static final int BANNER_POSITION_TOP_CENTER = 0;
    private static final int BANNER_POSITION_BOTTOM_CENTER = 1;
    private static final int BANNER_POSITION_TOP_LEFT = 2;
    private static final int BANNER_POSITION_TOP_RIGHT = 3;
    private static final int BANNER_POSITION_BOTTOM_LEFT = 4;
    private static final int BANNER_POSITION_BOTTOM_RIGHT = 5;
    private static final int BANNER_POSITION_DEFAULT = BANNER_POSITION_BOTTOM_CENTER;

    /**
     * Size ids handled by getBannerSizeInPixels; CUSTOM uses the width and height given to
     * initialize, and unknown ids fall back to 320x50 dp.
     */
    private static final int BANNER_SIZE_320x50 = 0;
    private static final int BANNER_SIZE_300x250 = 1;
    private static final int BANNER_SIZE_728x90 = 2;
    private static final int BANNER_SIZE_160x600 = 3;
    private static final int BANNER_SIZE_CUSTOM = 4;
    private static final int BANNER_SIZE_DEFAULT = BANNER_SIZE_320x50;

    private static final int DEFAULT_DELAY_AFTER_LOADING_FAILED = 5000;
    private static final int DEFAULT_DELAY_AFTER_SHOW_COMPLETE = 1000;

    private static final String TAG = "MoPubBannerProvider";

    public MoPubBannerProvider()
    {
        super(BANNER_AD_TYPE);
    }

    private String _adUnitId;
    private int _bannerSize;
    private int _bannerPosition;
    /**
     * -1 until initialize stores the caller's custom size; read only for BANNER_SIZE_CUSTOM.
     */
    private float _customBannerHeight = -1;
    private float _customBannerWidth = -1;
    /**
     * Becomes true once the view exists, and nothing here sets it back, so both load overloads
     * return early and the view is created at most once per provider.
     */
    private boolean _isAvailable = false;

    private ViewGroup _layout;

    private Map<String, Object> _localExtras;
    /**
     * Lets load(int) keep only one delayed load pending at a time.
     */
    private boolean _isLoadingDelayed = false;
    /**
     * Set only by an initialize call with a usable id; both load overloads check it first.
     */
    private boolean _isProviderAvailable = false;
    /**
     * Last visibility asked for; load reads it to show a banner that was requested before the view
     * existed.
     */
    private boolean _isShouldBeVisible = false;

    private static final int HIDDEN_CALLBACK_STATE = 0;
    private static final int SHOWN_CALLBACK_STATE = 1;

    /**
     * Last reported visibility, starting hidden, so a hide before any show reports nothing and the
     * first show reports once.
     */
    private int _visibilityCallbackState = HIDDEN_CALLBACK_STATE;

    private
    boolean
    assertProviderAvailable()
    {
        if (!_isProviderAvailable) {
            Log.d(TAG, "ads provider is not available for use.");
            return false;
        }
        return true;
    }

    private
    void
    createBanner()
    {
        // A blank view stands in for the banner: there is no banner ad network here.
        _layout = new FrameLayout(MoPubUtils.getMainActivity());
    }

    private
    void
    destroyBanner()
    {
        // Only detaches the view; the FrameLayout itself is kept, so a later show can attach it
        // again.
        if (_layout != null && _layout.getParent() != null) {
            ((ViewGroup) _layout.getParent()).removeView(_layout);
        }
    }

    private
    Size
    getBannerSizeInPixels(
        int bannerSize
    )
    {
        int width;
        int height;
        Size result = new Size(0, 0);
        // Dimensions are in dp and converted through MoPubUtils.convertDpToPx, e.g.
        // BANNER_SIZE_728x90 converts 728 by 90 dp to pixels.
        switch (bannerSize) {
            case BANNER_SIZE_320x50:
                width = 320;
                height = 50;
                result = new Size(MoPubUtils.convertDpToPx(width), MoPubUtils.convertDpToPx(height));
                break;
            case BANNER_SIZE_300x250:
                width = 300;
                height = 250;
                result = new Size(MoPubUtils.convertDpToPx(width), MoPubUtils.convertDpToPx(height));
                break;
            case BANNER_SIZE_728x90:
                width = 728;
                height = 90;
                result = new Size(MoPubUtils.convertDpToPx(width), MoPubUtils.convertDpToPx(height));
                break;
            case BANNER_SIZE_160x600:
                width = 160;
                height = 600;
                result = new Size(MoPubUtils.convertDpToPx(width), MoPubUtils.convertDpToPx(height));
                break;
            case BANNER_SIZE_CUSTOM:
                // Uses the float width and height that initialize stored.
                result = new Size(MoPubUtils.convertDpToPx(_customBannerWidth), MoPubUtils.convertDpToPx(_customBannerHeight));
                break;
            default:
                Log.w(TAG, "getBannerSize: Unsupported banner size specified. Use default size instead");
                width = 320;
                height = 50;
                result = new Size(MoPubUtils.convertDpToPx(width), MoPubUtils.convertDpToPx(height));
        }
        return result;
    }

    private
    void
    invokeVisibilityCallback(
        int visibilityCallbackState,
        int result
    )
    {
        // A repeated state is dropped here, e.g. show, show, hide fires one show callback and one
        // hide callback.
        if (this._visibilityCallbackState == visibilityCallbackState) {
            return;
        }
        this._visibilityCallbackState = visibilityCallbackState;
        switch (visibilityCallbackState) {
            case SHOWN_CALLBACK_STATE:
                invokeAdShowCallback(result);
                break;
            case HIDDEN_CALLBACK_STATE:
                invokeAdHideCallback(result);
                break;
        }
    }

    public
    boolean
    isAvailable()
    {
        return _isAvailable;
    }

    private
    void
    setBannerPosition(
        int bannerPosition
    )
    {
        Activity mainActivity = MoPubUtils.getMainActivity();
        // Detaching from any earlier parent first is required, because adding a view that already
        // has a parent throws IllegalStateException; this lets show run repeatedly.
        ViewGroup parent = (ViewGroup) _layout.getParent();
        if (parent != null) {
            parent.removeView(_layout);
        }
        FrameLayout.LayoutParams lp;
        // android.util.Size exists only from API 21, so older versions fall back to wrap_content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Size bannerSize = getBannerSizeInPixels(_bannerSize);
            lp = new FrameLayout.LayoutParams(bannerSize.getWidth(), bannerSize.getHeight());
        } else {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        switch (bannerPosition) {
            case BANNER_POSITION_TOP_CENTER:
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case BANNER_POSITION_BOTTOM_CENTER:
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case BANNER_POSITION_TOP_LEFT:
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case BANNER_POSITION_TOP_RIGHT:
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BANNER_POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BANNER_POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                Log.w(TAG, "getLayout: Unsupported position specified. Use default instead.");
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        // Adds the view on top of the activity's existing content, so the gravity places it within
        // the whole content area.
        mainActivity.addContentView(_layout, lp);
    }

    public
    void
    hide()
    {
        // Cleared before the UI post so that a load finishing later does not show the banner
        // again.
        _isShouldBeVisible = false;
        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyBanner();
                invokeVisibilityCallback(HIDDEN_CALLBACK_STATE, RESULT_SUCCEEDED);
            }
        });
    }

    void
    initialize(
        String adUnitId,
        Map<String, Object> localExtras,
        int bannerSize,
        int bannerPosition,
        float customBannerWidth,
        float customBannerHeight
    )
    {
        // A null or empty id leaves the provider unavailable, so load returns early and show never
        // attaches anything.
        if (adUnitId == null || adUnitId.isEmpty()) {
            Log.e(TAG, "adUnitId is null or empty.");
            return;
        }
        _isProviderAvailable = true;
        _adUnitId = adUnitId;
        _bannerSize = bannerSize;
        _bannerPosition = bannerPosition;
        _customBannerWidth = customBannerWidth;
        _customBannerHeight = customBannerHeight;
        _localExtras = localExtras;
    }

    public
    void
    load()
    {
        if (!assertProviderAvailable() || _isAvailable) {
            return;
        }
        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: the request callback stamps the new identifier that the load
                // callback then reports, and availability is set before the load is reported so a
                // handler calling isAvailable sees true.
                invokeAdRequestedCallback();
                createBanner();
                _isAvailable = true;
                invokeAdLoadCallback(RESULT_SUCCEEDED);
                // Replays a show requested before the view existed.
                if (_isShouldBeVisible) {
                    show();
                }
            }
        });
    }

    public
    void
    load(
        int delay
    )
    {
        if (!assertProviderAvailable() || _isAvailable) {
            return;
        }
        // A non-positive delay loads at once; otherwise one delayed load is scheduled, and further
        // calls are ignored until it runs.
        if (delay <= 0) {
            load();
            return;
        }
        if (!_isLoadingDelayed) {
            _isLoadingDelayed = true;
            // new Handler() binds to the calling thread's Looper, so this overload has to be
            // called on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _isLoadingDelayed = false;
                    load();
                }
            }, delay);
        }
    }

    public
    void
    show()
    {
        _isShouldBeVisible = true;
        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the view exists this does nothing beyond the flag set above; load calls
                // show again once it is ready.
                if (!_isAvailable) {
                    return;
                }
                // Attaching again each time reapplies position and size from the stored settings.
                setBannerPosition(_bannerPosition);
                invokeVisibilityCallback(SHOWN_CALLBACK_STATE, RESULT_SUCCEEDED);
            }
        });
    }
}
