/*
 * Receives game config data as a result string.
 */
package com.beldano.sdk.callback;

public interface GameConfigDataCallback {
    void onSuccessResult(String result);
}
