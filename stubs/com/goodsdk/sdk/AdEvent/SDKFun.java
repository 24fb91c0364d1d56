/*
 * Stand-in for the goodsdk ad SDK's entry point (the SDK can't be had here; the app starts it
 * with the application only when the feature BOS_AD is on). It sets nothing up.
 */
package com.goodsdk.sdk.AdEvent;

import android.app.Activity;
import android.app.Application;

public class SDKFun {
    private static final SDKFun INSTANCE = new SDKFun();

    public static SDKFun getInstance() {
        return INSTANCE;
    }

    public void ApplicationInit(Application application) {
    }

    public void OnCreateInit(Activity activity) {
    }
}
