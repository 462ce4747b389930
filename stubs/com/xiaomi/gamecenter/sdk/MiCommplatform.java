// Stand-in for the Xiaomi game-center platform (sign-in, billing, exit). It answers on the main
// looper with codes kept in public fields, so a test decides the outcome.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MiCommplatform {

    public static final int PAY_CANCEL = -18004;

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    /** Set by onUserAgreed. */
    public volatile boolean userAgreed = false;
    /** Code the next sign-in answers (0 = success with an account). */
    public volatile int nextLoginCode = 0;
    /** Code the next payment answers; reset to -18004 (cancel) after each answer. */
    public volatile int nextPayCode = PAY_CANCEL;
    /** Code every exit request answers (10001 = leave, 10002 = stay). */
    public volatile int exitCode = 10002;
    /** The purchase of the last miUniPay call. */
    public volatile MiBuyInfo lastBuyInfo;
    /** The account of the last successful sign-in. */
    public volatile MiAccountInfo lastAccount;

    private final AtomicInteger loginCounter = new AtomicInteger();

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        final int code = nextLoginCode;
        nextLoginCode = 0;
        final MiAccountInfo account;
        if (code == 0) {
            String packageName = activity != null ? activity.getPackageName() : "unknown";
            // uid: a stable number for this app on this device; the counter tells apart sign-ins
            long base = (packageName.hashCode() & 0x7fffffffL) * 1000L;
            int number = loginCounter.incrementAndGet();
            account = new MiAccountInfo(String.valueOf(base + number), UUID.randomUUID().toString());
            lastAccount = account;
        } else {
            account = null;
        }
        post(() -> listener.finishLoginProcess(code, account));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        final int code = nextPayCode;
        nextPayCode = PAY_CANCEL;
        post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        final int code = exitCode;
        post(() -> listener.onExit(code));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
