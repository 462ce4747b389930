/*
 * The version-check reply, which adds to the common code and msg a data object with the update
 * link, update type and notice text.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

/**
 * 版本检查返回，update_type 1 为可选更新，2 为强制更新
 */
public class CheckVersionBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public String update_url;
        public int update_type;
        public int notice_mode;
        public String version_name;
        public String update_info;
    }
}
