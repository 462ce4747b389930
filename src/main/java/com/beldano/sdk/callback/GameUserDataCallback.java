/*
 * Receives game user data as a result string.
 */
package com.beldano.sdk.callback;

public interface GameUserDataCallback {
    void onSuccessResult(String result);
}
