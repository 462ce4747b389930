/*
 * Receives the adult flag, sex, age and birth date from AwSDKNotifier.notifyAuth.
 */
package com.beldano.sdk.callback;

public interface UserAuthListener {
    void isAuth(int isAdult, int sex, int age, String birthDate);
}
