/*
 * Converts dp to pixels, rounded to the nearest pixel; 1.5 dp at density 3 gives 5.
 */
package com.beldano.sdk.util;

import com.beldano.sdk.AwSDK;

public class DensityUtil {

    public static int dp2px(float dp) {
        float density = AwSDK.mApplication.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
