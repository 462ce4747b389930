/*
 * The login reply; its DataBean is what AwSDKNotifier hands to the game's login listener.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 登录接口返回
 */
public class LoginResultBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public String account;
        public String token;
        public int new_user;
        public int age;
        public int is_adult;
    }
}
