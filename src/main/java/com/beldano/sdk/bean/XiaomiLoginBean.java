/*
 * Holds one uid that is sent with a channel login request.
 */
package com.beldano.sdk.bean;

/**
 * 小米渠道登录时随请求发送的 ext
 */
public class XiaomiLoginBean {

    public String uid;

    public XiaomiLoginBean() {
    }

    public XiaomiLoginBean(String uid) {
        this.uid = uid;
    }
}
