/*
 * The order-status reply; a data.status of 0 means the order is still being processed.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 订单状态查询返回，status 为 0 表示处理中
 */
public class IndentStatusBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public int status;
    }
}
