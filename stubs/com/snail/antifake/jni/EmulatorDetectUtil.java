// Stand-in for the anti-fake emulator detector: a plain check of android.os.Build properties
// (the native checks of the real library are not available here).
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {

    /** true when the Build properties carry emulator markers. */
    public static boolean isEmulator(Context context) {
        String fingerprint = orEmpty(Build.FINGERPRINT);
        String model = orEmpty(Build.MODEL);
        String manufacturer = orEmpty(Build.MANUFACTURER);
        String hardware = orEmpty(Build.HARDWARE);
        String product = orEmpty(Build.PRODUCT).toLowerCase();
        String brand = orEmpty(Build.BRAND);
        String device = orEmpty(Build.DEVICE);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || manufacturer.contains("Genymotion")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || (brand.startsWith("generic") && device.startsWith("generic"));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
