/*
 * A single no-argument callback for a successful exit.
 */
package com.beldano.sdk.callback;

public interface ExitListener {
    void onSuccess();
}
