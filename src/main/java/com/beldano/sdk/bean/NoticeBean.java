/*
 * The notice list reply; each DataBean describes one notice with its picture, show flag,
 * frequency, jump targets, title, body and button text.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.List;

/**
 * 公告列表返回
 */
public class NoticeBean extends BaseHttpResult {

    public List<DataBean> data;

    public static class DataBean {
        public String type;
        public String pic;
        public boolean isShow;
        public String freq;
        public String jump_link;
        public String jump_menu;
        public String title;
        public String content;
        public String button_text;
    }
}
