/*
 * Receives extra share info as a single string.
 */
package com.beldano.sdk.callback;

public interface ShareExtraInfoCallBack {
    void onSuccessResult(String extraInfo);
}
