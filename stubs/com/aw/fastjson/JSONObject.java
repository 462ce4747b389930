// Stand-in for the repackaged fastjson JSONObject; it wraps a com.alibaba.fastjson.JSONObject.
package com.aw.fastjson;

public class JSONObject {

    private final com.alibaba.fastjson.JSONObject inner;

    public JSONObject() {
        this(new com.alibaba.fastjson.JSONObject());
    }

    public JSONObject(com.alibaba.fastjson.JSONObject inner) {
        this.inner = inner;
    }

    public String getString(String key) {
        return inner.getString(key);
    }

    public Integer getInteger(String key) {
        return inner.getInteger(key);
    }

    public Long getLong(String key) {
        return inner.getLong(key);
    }

    @Override
    public String toString() {
        return inner.toJSONString();
    }
}
