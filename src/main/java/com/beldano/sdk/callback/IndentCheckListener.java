/*
 * A single no-argument callback for a successful order check.
 */
package com.beldano.sdk.callback;

public interface IndentCheckListener {
    void onSuccess();
}
