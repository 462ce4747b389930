/*
 * A plain holder for one ad report; status is a boxed Integer and may stay null.
 */
package com.beldano.sdk.bean;

/**
 * 广告上报数据
 */
public class AdReportData {

    public String ad_id;
    public String ad_type;
    public String ad_platform;
    public String ad_place;
    public String ad_data;
    public String action_type;
    public Integer status;

    public AdReportData() {
    }
}
