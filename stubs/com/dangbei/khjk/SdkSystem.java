/*
 * Stand-in for the Dangbei "khjk" SDK's entry point (the SDK can't be had here; the app starts it
 * only when the feature Cuke_AD is on). It sets nothing up.
 */
package com.dangbei.khjk;

import android.content.Context;

public class SdkSystem {
    public static void init(Context context) {
    }
}
