/*
 * Receives the details of a bound account as a JSON string after binding.
 */
package com.beldano.sdk.callback;

public interface BindWeChatListener {
    void bindSuccess(String wechatInfoJson);
}
