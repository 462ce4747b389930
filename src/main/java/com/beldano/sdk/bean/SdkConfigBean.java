/*
 * The server-driven SDK configuration reply. DataBean groups nested beans for the name-auth
 * strategy, login switches, a link list, aliases and keys with two report switches, a no-network
 * time, and base URLs. Next to these sit a string map for channel ads and several integer flags.
 * Every switch and flag is an int rather than a boolean, so readers compare numeric values.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;
import java.util.Map;

/**
 * SDK 动态配置返回
 */
public class SdkConfigBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean {
        public NameAuthBean name_auth;
        public SwitchDataBean switch_data;
        public List<LinkBean> link;
        public DCBean dc;
        public ArderBean arder;
        public DomainBean domain;
        public Map<String, String> channel_ad;
        public int is_role_report;
        public int is_client_ad_report;
        public int is_no_network;
        public int is_crash_log;
        public int update_type;
        public int is_privacy_modal;

        public static class NameAuthBean {
            public String name_auth_strategy;
        }

        public static class SwitchDataBean {
            public int is_fast_login;
            public int is_show_login;
            public int is_bind_visitor;
        }

        /**
         * A key and URL pair; it is also the element type of Constants.LINK_DATA_LIST.
         */
        public static class LinkBean {
            public String key;
            public String url;
        }

        public static class DCBean {
            public String alias;
            public String key;
            public String awsdk_alias;
            public String awsdk_key;
            public int is_report_to_dc_v2;
            public int is_report_to_dc_v3;
        }

        public static class ArderBean {
            public int no_network_time;
        }

        public static class DomainBean {
            public String API_BASE_URL_PHP;
            public String PAY_URL;
            public String API_BASE_URL_GO;
            public String EVENT_URL;
            public String EVENT_URL_V3;
        }
    }
}
