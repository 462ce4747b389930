package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.util.Map;

/**
 * 社群 VIP 信息返回，data 原样转成 JSON 交给游戏
 */
public class CommunityVipInfo extends BaseHttpResult {

    public Map<String, Object> data;
}
