/*
 * Forwards each OnCallback overload to a stored ILLLibSetCallback and moves the call onto the
 * thread that stored it when needed. setCallback records the callback together with the caller's
 * Looper. Every overload wraps its own arguments in a Call lambda and hands it to deliver, which
 * either runs it at once or posts it to that Looper. The callback and Looper stay paired until the
 * next setCallback replaces both.
 */
package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Hands every OnCallback on to the callback the game set, on the thread its HandlerMode names.
 * Does nothing while no callback is set.
 */
public class BeldaVelCallbackProxy implements ILLLibSetCallback {

    /**
     * The single mode, SaveThread, matches what setCallback does: it keeps the Looper of the
     * calling thread.
     */
    public enum HandlerMode {
        /** Deliver on the thread that set the callback */
        SaveThread
    }

    /**
     * Lets each overload pass its call as a lambda, so the choice of thread lives in deliver
     * alone.
     */
    private interface Call {
        void on(ILLLibSetCallback callback);
    }

    /**
     * Null until setCallback is called; while it is null, deliver drops every call.
     */
    private ILLLibSetCallback callback;
    /**
     * Looper of the thread that last called setCallback. It is null when that thread has no
     * Looper, and then calls run on whichever thread makes them.
     */
    private Looper looper;

    /**
     * Leaves callback unset, so every OnCallback is dropped until setCallback is called.
     */
    public BeldaVelCallbackProxy() {
    }

    public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode) {
        setCallback(callback, mode);
    }

    /**
     * Looper.myLooper() is read here, so delivery goes to the thread calling setCallback, not the
     * one making OnCallback calls later. Example: if the callback is set from the main thread, an
     * OnCallback from a worker is posted to the main Looper.
     */
    public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
        this.callback = callback;
        this.looper = Looper.myLooper();
    }

    /**
     * Reads callback once into target, so a posted call reaches the callback that was set when it
     * was queued, even if setCallback replaces it before the Handler runs. On the saved Looper's
     * own thread, or with no saved Looper, the call runs synchronously. Otherwise it is posted,
     * runs after this method returns, and keeps post order.
     */
    private void deliver(final Call call) {
        final ILLLibSetCallback target = callback;
        if (target == null) {
            return;
        }
        if (looper != null && looper != Looper.myLooper()) {
            new Handler(looper).post(() -> call.on(target));
        } else {
            call.on(target);
        }
    }

    @Override
    public void OnCallback() {
        deliver(c -> c.OnCallback());
    }

    @Override
    public void OnCallback(final boolean value) {
        deliver(c -> c.OnCallback(value));
    }

    @Override
    public void OnCallback(final int value) {
        deliver(c -> c.OnCallback(value));
    }

    @Override
    public void OnCallback(final String message) {
        deliver(c -> c.OnCallback(message));
    }

    @Override
    public void OnCallback(final int id_Int, final String message_Str) {
        deliver(c -> c.OnCallback(id_Int, message_Str));
    }

    @Override
    public void OnCallback(final int id_Int1, final int id_Int2, final int id_Int3, final String message1_Str, final String message2_Str) {
        deliver(c -> c.OnCallback(id_Int1, id_Int2, id_Int3, message1_Str, message2_Str));
    }

    @Override
    public void OnCallback(final String message1_Str, final String message2_Str) {
        deliver(c -> c.OnCallback(message1_Str, message2_Str));
    }

    @Override
    public void OnCallback(final String message1_Str, final String message2_Str, final int id_Int) {
        deliver(c -> c.OnCallback(message1_Str, message2_Str, id_Int));
    }

    @Override
    public void OnCallback(final String message_Str, final int id_Int) {
        deliver(c -> c.OnCallback(message_Str, id_Int));
    }

    @Override
    public void OnCallback(final String message1_Str, final String message2_Str, final boolean flag1, final boolean flag2) {
        deliver(c -> c.OnCallback(message1_Str, message2_Str, flag1, flag2));
    }

    @Override
    public void OnCallback(final int id_Int1, final int id_Int2, final int id_Int3, final String message_Str) {
        deliver(c -> c.OnCallback(id_Int1, id_Int2, id_Int3, message_Str));
    }

    @Override
    public void OnCallback(final int id_Int1, final int id_Int2, final String message1_Str, final String message2_Str) {
        deliver(c -> c.OnCallback(id_Int1, id_Int2, message1_Str, message2_Str));
    }

    @Override
    public void OnCallback(final int id_Int1, final int id_Int2, final String message_Str) {
        deliver(c -> c.OnCallback(id_Int1, id_Int2, message_Str));
    }

    /**
     * The array is captured by reference, so changes made to it before a posted call runs are seen
     * by the callback.
     */
    @Override
    public void OnCallback(final String[] array_str) {
        deliver(c -> c.OnCallback(array_str));
    }

    @Override
    public void OnCallback(final int id_Int, final String message1_Str, final String message2_Str) {
        deliver(c -> c.OnCallback(id_Int, message1_Str, message2_Str));
    }

    @Override
    public void OnCallback(final int id_Int, final boolean flag) {
        deliver(c -> c.OnCallback(id_Int, flag));
    }

    @Override
    public void OnCallback(final String message1_Str, final String message2_Str, final int id_Int1, final int id_Int2) {
        deliver(c -> c.OnCallback(message1_Str, message2_Str, id_Int1, id_Int2));
    }

    @Override
    public void OnCallback(final String message_Str, final boolean flag) {
        deliver(c -> c.OnCallback(message_Str, flag));
    }
}
