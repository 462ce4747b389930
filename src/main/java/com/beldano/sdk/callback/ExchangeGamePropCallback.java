/*
 * Receives the result string of a game prop exchange.
 */
package com.beldano.sdk.callback;

public interface ExchangeGamePropCallback {
    void onSuccessResult(String result);
}
