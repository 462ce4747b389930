/*
 * A single no-argument callback for when a payment flow finishes.
 */
package com.beldano.sdk.callback;

public interface PayFinishListener {
    void onFinish();
}
