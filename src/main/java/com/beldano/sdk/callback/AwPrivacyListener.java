/*
 * Receives the user's privacy choice from AwSDKNotifier.notifyAwPrivacy.
 */
package com.beldano.sdk.callback;

public interface AwPrivacyListener {
    void onAgree();

    void onReject();
}
