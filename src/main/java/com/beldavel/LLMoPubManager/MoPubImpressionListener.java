/*
 * Holds a callback proxy for impression data; the setter stores the caller's callback in it with
 * the SaveThread handler mode, and nothing in this class fires it.
 */
package com.beldavel.LLMoPubManager;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

public class MoPubImpressionListener {

    private BeldaVelCallbackProxy _impressionDataReceivedCallback = new BeldaVelCallbackProxy();

    public void setImpressionDataReceivedCallback(ILLLibSetCallback impressionDataReceivedCallback) {
        _impressionDataReceivedCallback.setCallback(impressionDataReceivedCallback,BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }
}
