/*
 * The order-placing reply; data.ORDER_NO carries the server's order number.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 下单接口返回
 */
public class PayResultBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public String ORDER_NO;
    }
}
