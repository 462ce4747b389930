// Stand-in for the repackaged fastjson the Unity plugin calls; it hands on to com.alibaba.fastjson.
package com.aw.fastjson;

public class JSON {

    public static JSONObject parseObject(String text) {
        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(text);
        return object == null ? null : new JSONObject(object);
    }

    public static String toJSONString(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }
}
