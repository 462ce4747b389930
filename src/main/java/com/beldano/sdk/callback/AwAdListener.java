/*
 * Callbacks for an ad's lifecycle: init, load, video start, video error, reward check and close.
 */
package com.beldano.sdk.callback;

public interface AwAdListener {
    void initSuccess();

    void initFailed(String msg);

    void loadSuccess();

    void loadFailed(String msg);

    void onVideoStart();

    void onVideoError(String msg);

    void onRewardVerify();

    void onVideoClosed();
}
