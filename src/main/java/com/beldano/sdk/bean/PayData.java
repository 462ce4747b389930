/*
 * Payment parameters for an order. The fields are public and assigned directly, but payOrderNum
 * stays null until the server's order number is stored through setPayOrderNum.
 */
package com.beldano.sdk.bean;

/**
 * 支付参数，payOrderNum 为服务端下单返回的订单号
 */
public class PayData {

    public String amount;
    public String goodsName;
    public String goodsId;
    public String amount_unit;
    public String notify_url;
    public String orderNum;
    public String site_uid;
    public String ext;
    public String extras_params;
    public boolean isSubscriptionGood;
    public String payOrderNum;

    public PayData() {
    }

    public void setPayOrderNum(String payOrderNum) {
        this.payOrderNum = payOrderNum;
    }
}
