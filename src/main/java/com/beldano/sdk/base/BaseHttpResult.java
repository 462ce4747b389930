/*
 * Holds the common reply fields; isSuccess holds only for code 200, so a default of 0 fails.
 */
package com.beldano.sdk.base;

/**
 * 服务端接口返回的公共部分：code 为 200 表示成功。
 */
public class BaseHttpResult {

    public int code;
    public String msg;

    public BaseHttpResult() {
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
