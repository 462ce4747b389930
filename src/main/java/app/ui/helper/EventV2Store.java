/*
 * Reads pending v2 events from MMKV under KEY and removes them once reported. Both methods lock
 * the class, so a load and a removal do not interleave.
 */
package app.ui.helper;

import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.util.MMKVUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据中心2.0 待上报事件，存于 MMKV。
 */
public class EventV2Store {

    public static final String KEY = "aw_events_v2";

    public static synchronized List<EventData> loadEvents() {
        List<EventData.EventsBean> events = MMKVUtils.getEvents(KEY);
        // An empty store yields an empty list. Otherwise all stored events form one batch in a
        // single EventData.
        if (events.isEmpty()) {
            return Collections.emptyList();
        }
        EventData data = new EventData();
        data.events = events;
        List<EventData> list = new ArrayList<>();
        list.add(data);
        return list;
    }

    /**
     * 移除已上报的事件
     */
    public static synchronized void markReported(List<EventData> list) {
        // The events of every batch are gathered and passed to removeEvents in one call.
        List<EventData.EventsBean> reported = new ArrayList<>();
        for (EventData data : list) {
            reported.addAll(data.events);
        }
        MMKVUtils.removeEvents(KEY, reported);
    }
}
