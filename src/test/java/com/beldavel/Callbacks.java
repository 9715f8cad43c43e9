package com.beldavel;

import com.beldavel.LLActivity.ILLLibSetCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An ILLLibSetCallback, as the game hands in, that records the arguments of each OnCallback. */
public final class Callbacks {
    public final List<List<Object>> calls = new ArrayList<>();

    /**
     * A call with no arguments comes to the handler with null args. It is recorded as an empty
     * list, so tests can compare it with List.of().
     */
    public final ILLLibSetCallback callback = (ILLLibSetCallback) Proxy.newProxyInstance(
            ILLLibSetCallback.class.getClassLoader(), new Class<?>[]{ILLLibSetCallback.class},
            (proxy, method, args) -> calls.add(args == null ? List.of() : Arrays.asList(args)));
}
