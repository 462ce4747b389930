/*
 * A batch of events for reporting. Each EventsBean takes its millisecond timestamp when it is
 * constructed, so build it when the event happens and then fill in properties.
 */
package com.beldano.sdk.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据中心 2.0 上报的一批事件
 */
public class EventData {

    public List<EventsBean> events = new ArrayList<>();

    public EventData() {
    }

    public static class EventsBean {
        public String event;
        /** 事件发生时间，毫秒 */
        public long time;
        public Map<String, Object> properties = new HashMap<>();

        public EventsBean() {
            time = System.currentTimeMillis();
        }
    }
}
