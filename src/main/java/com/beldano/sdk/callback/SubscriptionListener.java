/*
 * Reports whether a subscription was terminated successfully.
 */
package com.beldano.sdk.callback;

public interface SubscriptionListener {
    void onTerminate(boolean isSuccess);
}
