/*
 * Through its shared instance, forwards each function call to every router registered with it, in
 * registration order. With no router registered, a call only logs. register skips null and any
 * router already present by equals.
 */
package com.cyrelia.common.route;

import android.app.Activity;
import android.os.Bundle;

import com.sq.tool.logger.SQLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a named function call (from a web page, for example) to every registered router.
 */
public class FunctionRouterManager implements FunctionRouter {

    private static final FunctionRouterManager sInstance = new FunctionRouterManager();

    /**
     * The list is copy-on-write, so a router registered during call is not visited in that loop,
     * and iteration never fails because of it.
     */
    private final List<FunctionRouter> mRouters = new CopyOnWriteArrayList<>();

    public static FunctionRouterManager getInstance() {
        return sInstance;
    }

    public void register(FunctionRouter router) {
        if (router != null && !mRouters.contains(router)) {
            mRouters.add(router);
        }
    }

    @Override
    public void call(Activity activity, String functionName, Bundle bundle) {
        SQLog.d(TAG + "call " + functionName + ", routers=" + mRouters.size());
        for (FunctionRouter router : mRouters) {
            router.call(activity, functionName, bundle);
        }
    }
}
