/*
 * Receives an order status as an integer code.
 */
package com.beldano.sdk.callback;

public interface GameIndentListener {
    void onResult(int status);
}
