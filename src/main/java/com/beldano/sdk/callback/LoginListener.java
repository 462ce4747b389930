/*
 * Login callbacks: success carries LoginResultBean.DataBean, and logout carries an integer type.
 */
package com.beldano.sdk.callback;

import com.beldano.sdk.bean.LoginResultBean;

public interface LoginListener {
    void onLoginSuccess(LoginResultBean.DataBean result);

    void onLogout(int logoutType);
}
