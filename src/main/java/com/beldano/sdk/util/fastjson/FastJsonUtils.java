package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;
import com.beldano.sdk.util.LogTool;

import java.util.List;

/**
 * JSON 转换（fastjson）
 */
public class FastJsonUtils {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * 解析失败或为空时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
    }

    /**
     * 解析失败或为空时返回 null
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        }
    }
}
