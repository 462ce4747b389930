/*
 * Payment outcome callbacks, called through AwSDKNotifier; cancel carries only cpOrderId.
 */
package com.beldano.sdk.callback;

public interface PayListener {
    void onSuccess(String cpOrderId, String sdkOrderId, String payType);

    void onFail(String cpOrderId, String sdkOrderId, String payType, String errMsg);

    void onCancel(String cpOrderId);
}
