/*
 * A second batch type that reuses EventData.EventsBean, so both batches share one event shape.
 */
package com.beldano.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据中心 3.0 上报的一批事件
 */
public class EventV3Data {

    public List<EventData.EventsBean> events = new ArrayList<>();

    public EventV3Data() {
    }
}
