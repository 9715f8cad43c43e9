/*
 * Exposes static store and purchase calls, each forwarding to one instance held by the nested
 * Singleton holder. Only three calls have an effect: registering callbacks wraps each one in a
 * BeldaVelCallbackProxy, setting the developer payload stores and logs it, and purchasing a
 * product immediately invokes the purchase-failed callback. Every query returns a fixed string, an
 * empty string or false whatever its argument, and the remaining entry points do nothing. Private
 * helpers track requested, received and invalid product IDs for a bounded retry of product
 * requests, and pass billing requests through a FIFO queue.
 */
package com.beldavel.LLStoreManager;

import android.app.Activity;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/********************************************************
 描述：
    商店管理类
 *********************************************************/
public class LLStoreManager {
// 定义变量---------------------------------------------

    private static final String TAG = "LLStoreManager";
    private static final boolean TEST = false; // 是否为测试模式
    private static final String SUBS_PRODUCT_ID = "productID";
    private static final String SUBS_ORDER_ID = "orderID";
    private static final String SUBS_PURCHASE_DATE = "purchaseDate";
    private static final String SUBS_EXPIRATION_DATE = "expirationDate";
    private static final String CACHED_SUBS_KEY = "CACHED_SUBS";
    private static final String CACHED_SUBS_DETAILS_KEY = "CACHED_SUBS_DETAILS";
    /**
     * Caps how many times productsRefreshUpdate re-requests missing products before its counter
     * resets to 0.
     */
    private static final int MAX_ATTEMTS_TO_PRODUCTS_REQUEST = 3;
    private static LLStoreManager _instanceTest;

    private Object _activity; // 当前的Activity引用对象
    private boolean _isIabConnected;
    /**
     * Billing requests wait here in arrival order; tryRunRequest adds to it and runNextRequest
     * takes from its head.
     */
    private Queue<IBillingRequest> _requestQueue;

    /**
     * Product IDs asked for, answered and rejected; productsRefreshUpdate subtracts the last two
     * from the first to find what is still missing.
     */
    private Set<String> _productsToRequest;
    private Set<String> _receivedIDs;
    private Set<String> _invalidIDs;
    private Set<String> _consumableProducts;
    private Set<String> _subscriptions;
    private boolean _isRequestProductsAwaiting;

    private boolean _isLoadOwnedSubsAwaiting;
    private boolean _isLoadingOwnedSubs;

    private CurrentPurchaseInfo _currentPurchaseInfo;
    private volatile boolean _isRestoringProducts;
    private volatile int _countProductsToRestore;

    private BeldaVelCallbackProxy _callbackProductRequest;
    private BeldaVelCallbackProxy _callbackPurchaseSuccess;
    private BeldaVelCallbackProxy _callbackPurchaseFailed;
    private BeldaVelCallbackProxy _callbackRestoreComplete;
    private BeldaVelCallbackProxy _callbackHistoryLoaded;
    /**
     * Number of retries already made for the current set of missing products; it returns to 0 once
     * retries stop.
     */
    private int _productsRequestNumber;
    private String _purchaseDeveloperPayload;

    private final Object _restoreInProgressLock = new Object();


// 构建函数---------------------------------------------

    public LLStoreManager(Activity activity) {
    }

    /**
     * Private, so the only instance is the one Singleton creates.
     */
    private LLStoreManager() {
    }


// 公有函数---------------------------------------------

    private static LLStoreManager getInstance(){
        return Singleton.getInstance();
    }

    /**
     * 注册回调函数
     *
     * @param productRequestCallback  :(product:String:).
     * @param purchaseSuccessCallback :(transactionState:String:Enums.NativePurchases).
     * @param purchaseFailedCallback  :(error:String:)
     * @param restoreCompleteCallback : (transactionState:String:Enums.NativePurchases)
     * @param historyLoadedCallback   : (nil::)
     */
    public static void LLStoreManagerRegisterCallbacks(ILLLibSetCallback productRequestCallback,
                                                       ILLLibSetCallback purchaseSuccessCallback,
                                                       ILLLibSetCallback purchaseFailedCallback,
                                                       ILLLibSetCallback restoreCompleteCallback,
                                                       ILLLibSetCallback historyLoadedCallback) {
        // Every call replaces all five proxies at once, so the most recent registration wins.
        getInstance().setCallbacks(productRequestCallback, purchaseSuccessCallback, purchaseFailedCallback, restoreCompleteCallback, historyLoadedCallback);
    }

    /**
     * 设置购买的开发者附加数据
     *
     * @param payload String
     */
    public static void LLStoreManagerSetDeveloperPayload(String payload) {
        getInstance().setPurchaseDeveloperPayload(payload);
    }

    /**
     * 通过 ID 获取有关已购商品信息
     *
     * @param purchaseId 商品 ID
     * @return :(dataPurchase:String:Json string)
     */
    public static String LLStoreManagerGetPurchaseData(String purchaseId) {
        // Returns the same fixed string whatever purchaseId is.
        return "暂不支持";
    }

    /**
     * 通过 ID 获取购买签名
     *
     * @param purchaseId 商品 ID
     * @return :(signature:String:)
     */
    public static String LLStoreManagerGetPurchaseSignature(String purchaseId) {
        return "暂不支持";
    }

    /**
     * 发送指定的请求，返回指定产品的所有信息
     *
     * @param array Array<String>
     * @param size  Int
     */
    public static void LLStoreManagerRequestProducts(String[] array, int size) {
    }

    /**
     * 知道这个产品是否可购买.
     * @param productKey String
     * @return Bool:
     */
    public static boolean LLStoreManagerIsAvailableProduct(String productKey) {
        // Always false, whatever productKey is.
        return false;
    }

    /**
     * 是否可以进行购买.
     *
     * @return Bool:
     */
    public static boolean LLStoreManagerCanMakePurchase() {
        return false;
    }

    /**
     * 设置应用密钥
     *
     * @param key ：String
     */
    public static void LLStoreManagerSetPublicKey(String key) {
    }

    /**
     * 查询商店购买记录
     *
     */
    public static void LLStoreManagerRestorePurchases() {
    }

    /**
     * 商店项目购买
     *
     * @param productId String
     * @param identifier String
     */
    public static void LLStoreManagerPurchaseProduct(String productId, String identifier) {
        // LLStoreManagerRegisterCallbacks must run first, because the purchase path calls the
        // failed-callback field directly. The identifier is passed through as the callback's
        // second argument.
        getInstance().purchaseProduct(productId, identifier);
    }

    /**
     * 设置可消耗的产品列表
     *
     * @param products:Array<String> Array productIDs:Array<String>
     * @param length:Int
     */
    public static void LLStoreManagerSetConsumableProducts(String[] products, int length) {
    }

    /**
     * 请求订阅信息
     *
     */
    public static void LLStoreManagerLoadOwnedSubs() {
    }

    /**
     * 获取最后一次订阅信息
     *
     * @return :(json:String:json)
     */
    public static String LLStoreManagerLastSubscription() {
        // Returns a fixed string; no subscription data is read.
        return "暂不支持2";
    }

    /**
     * 设置产品订阅信息
     *
     * @param products:Array<String> Array products:Array<String>
     * @param length:Int
     */
    public static void LLStoreManagerSetSubscriptions(String[] products, int length) {
    }

    /**
     * 用日期搜索订阅信息
     *
     * @param date:TimeInterval
     * @return :(subscripition:String:String)
     */
    public static String LLStoreManagerSubscriptionForDate(double date) {
        return "暂不支持1";
    }

    /**
     * 用商品Id 搜索订阅信息
     *
     * @param productID String
     * @return :(subscription:String:String)
     */
    public static String LLStoreManagerSubscriptionForID(String productID) {
        // Always an empty string, whatever productID is.
        return "";
    }

    /**
     * 产品本地化标题
     *
     * @param productID String
     * @return :(localTitle:String:String?)
     */
    public static String LLStoreManagerLocalizedTitleProduct(String productID) {
        return "暂不支持";
    }

    /**
     * 产品本地化描述
     *
     * @param productID String
     * @return :(localDescription:String:String?)
     */
    public static String LLStoreManagerLocalizedDescriptionProduct(String productID) {
        return "暂不支持";
    }

    /**
     * 产品本地化价格
     *
     * @param price Price
     * @return :(localPrice:String:String?)
     */
    public static String LLStoreManagerLocalizedPriceProduct(String price) {
        return "暂不支持";
    }

    /**
     * 产品本地化价格货币代码
     *
     * @param productID String
     * @return :(localCurrencyCode:String:String?)
     */
    public static String LLStoreManagerPriceCurrencyCodeProduct(String productID) {
        return "暂不支持";
    }

    /**
     * 产品本地化价格
     *
     * @param productID String
     * @return :(localPrice:String:String?)
     */
    public static String LLStoreManagerRealPriceProduct(String productID) {
        return "暂不支持";
    }

    /**
     * 是否为试用产品
     *
     * @param productID String
     * @return :(isTrial:Bool:Bool)
     */
    public static boolean LLStoreManagerIsSubscriptionTrial(String productID) {
        // Always false; no trial information is consulted.
        return false;
    }

    /**
     * 检查是否支持购买历史
     *
     * @return :(isSupport:Bool:Bool)
     */
    public static boolean LLStoreManagerIsPurchaseHistorySupported() {
        return false;
    }

// 私有函数---------------------------------------------

    private void initialize(Activity a) {
        // Creates the three ID sets that productsRefreshUpdate compares; they must exist before
        // that method runs, because it dereferences them.
        _productsToRequest = new HashSet<>();
        _receivedIDs = new HashSet<>();
        _invalidIDs = new HashSet<>();
    }

    /**
     * 注册回调函数
     */
    private void setCallbacks(ILLLibSetCallback productRequestCallback, ILLLibSetCallback purchaseSuccessCallback, ILLLibSetCallback purchaseFailedCallback, ILLLibSetCallback restoreCompleteCallback, ILLLibSetCallback historyLoadedCallback) {
        // Each callback gets its own proxy, and all five use the same HandlerMode.SaveThread.
        this._callbackProductRequest = new BeldaVelCallbackProxy(productRequestCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        this._callbackPurchaseSuccess = new BeldaVelCallbackProxy(purchaseSuccessCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        this._callbackPurchaseFailed = new BeldaVelCallbackProxy(purchaseFailedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        this._callbackRestoreComplete = new BeldaVelCallbackProxy(restoreCompleteCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        this._callbackHistoryLoaded = new BeldaVelCallbackProxy(historyLoadedCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);

    }

    private void requestProducts(List<String> array) {
    }

    private void requestOwnedSubs() {
    }

    private boolean canMakeRequest() {
        // Because this returns false, runNextRequest never takes a request from the queue.
        return false;
    }

    private void makeProductsRequest(List<String> array) {
        LLCustomDebug.logDebug(TAG, "makeProductsRequest Waiting connect");
        // Only raises the waiting flag; the array argument is not stored.
        _isRequestProductsAwaiting = true;
    }

    private void productsRefreshUpdate() {
        // Nothing happens when every requested ID has been received, and the retry counter is left
        // unchanged in that case.
        if (!_receivedIDs.equals(_productsToRequest)) {
            HashSet array = new HashSet(_productsToRequest);
            array.removeAll(_receivedIDs);
            array.removeAll(_invalidIDs);
            // Example: requested {a,b,c}, received {a}, invalid {b} leaves {c}. With the counter
            // below 3 it becomes 1 and [c] is requested again. After the third retry, or once
            // nothing is left to ask for, the counter is reset to 0.
            if (array.size() > 0 && _productsRequestNumber < MAX_ATTEMTS_TO_PRODUCTS_REQUEST) {
                _productsRequestNumber += 1;
                requestProducts(new ArrayList<String>(array));
            } else {
                _productsRequestNumber = 0;
            }
        }
    }

    private Activity getCurrentActivity() {
        return LLActivity.getSelfInstance();
    }

    private void setPurchaseDeveloperPayload(String payload) {
        _purchaseDeveloperPayload = payload;
        LLCustomDebug.logDebug(TAG, "Purchase Developer Payload : " + _purchaseDeveloperPayload);
    }

    private void purchaseProduct(String productID, String resultJson) {
        // Every purchase is reported as failed. The product ID and the caller's second argument
        // are passed on unchanged, and no store is contacted.
        _callbackPurchaseFailed.OnCallback(productID, resultJson);
    }


    private void setConsumableProducts(final List<String> productIDs) {
    }

    /**
     * 设置商品 Publik Key
     *
     * @param publicKey :<String>
     */
    private void setPublicKey(String publicKey) {
    }

    /**
     * 查询商店购买记录
     */
    private void restorePurchases() {
    }

    private void requestPurchaseHistory() {
    }

    /**
     * 设置商品信息订阅
     *
     * @param products :<String> String Array products:<String>,
     */
    private void setSubscriptions(final List<String> products) {
    }

    private void tryRunRequest(IBillingRequest request) {
        // A request runs at once only when the queue is empty, so a new request never overtakes
        // earlier ones. If Run returns false, the request is queued for a later runNextRequest.
        if (_requestQueue.isEmpty()) {
            LLCustomDebug.logDebug(TAG, "Try run request");
            if (!request.Run()) {
                LLCustomDebug.logDebug(TAG, "Run unsuccessfully, add request to queue");
                _requestQueue.add(request);
            } else {
                LLCustomDebug.logDebug(TAG, "...successful");
            }
        } else {
            LLCustomDebug.logDebug(TAG, "Add request to queue");
            _requestQueue.add(request);
        }
    }

    private void runNextRequest() {
        if (canMakeRequest() && !_requestQueue.isEmpty()) {
            LLCustomDebug.logDebug(TAG, "Run query from queue");
            // poll removes the head before it runs, and the result of Run is ignored, so a request
            // that fails here is not queued again.
            _requestQueue.poll().Run();
        }
    }

// 嵌套类--------------------------------------------------------

    /**
     * 支付验证状态枚举类
     */
    private enum LLPurchaseValidationState {
        Undefined,
        Valid,
        Invalid,
        EmptyInApp
    }

    /**
     * 支付状态枚举类
     */
    public enum LLTransactionState {
        Failed,
        Purchased,
        RePurchased,
        Restored
    }

    /**
     * The instance is built when this holder class is first used, which is the first getInstance
     * call.
     */
    public static class Singleton {
        private final static LLStoreManager instance = new LLStoreManager();

        private Singleton() {
        }

        public static LLStoreManager getInstance() {
            return instance;
        }
    }

    /**
     * 别名类
     */
    @FunctionalInterface
    public interface IBillingRequest {
        /**
         * Returns true when the request was carried out; false tells tryRunRequest to queue it.
         */
        boolean Run();
    }

    /**
     * 支付验证常量类
     */
    private class PurchaseValidationConsts {
        static final String REQUEST_URL = "https://validation.example/stable/android-inapp-validation";
        static final String POST_BODY_FIELD_PACKAGE_NAME = "packageName";
        static final String POST_BODY_FIELD_PRODUCT_ID = "productId";
        static final String POST_BODY_FIELD_TOKEN = "token";
        static final String POST_BODY_FIELD_TYPE = "type";
    }

    /**
     * 当前项目信息
     */
    public class CurrentPurchaseInfo {
        String ProductId;
        String RewardId;

        CurrentPurchaseInfo(String productId, String rewardId) {
            ProductId = productId;
            RewardId = rewardId;
        }
    }
}
