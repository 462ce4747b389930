/*
 * Keeps pending v3 events in MMKV under KEY. loadEvents returns all of them as one batch, and
 * loadSysEvents returns only those whose name starts with "sys.". markReported removes the events
 * of the given batches. The public methods lock the class, and a load with nothing to send returns
 * an empty list rather than a batch with no events.
 */
package app.ui.helper;

import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.util.MMKVUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据中心3.0 待上报事件，存于 MMKV；sys.* 事件另以 SDK 的 key 再报一次。
 */
public class EventV3Store {

    public static final String KEY = "aw_events_v3";

    public static synchronized List<EventV3Data> loadEvents() {
        return wrap(MMKVUtils.getEvents(KEY));
    }

    public static synchronized List<EventV3Data> loadSysEvents() {
        List<EventData.EventsBean> sys = new ArrayList<>();
        for (EventData.EventsBean event : MMKVUtils.getEvents(KEY)) {
            // Events with a null name are skipped. "sys.login" matches, while "system" does not.
            if (event.event != null && event.event.startsWith("sys.")) {
                sys.add(event);
            }
        }
        return wrap(sys);
    }

    public static synchronized void markReported(List<EventV3Data> list) {
        List<EventData.EventsBean> reported = new ArrayList<>();
        for (EventV3Data data : list) {
            reported.addAll(data.events);
        }
        MMKVUtils.removeEvents(KEY, reported);
    }

    private static List<EventV3Data> wrap(List<EventData.EventsBean> events) {
        // Callers get an empty list, not an EventV3Data holding no events.
        if (events.isEmpty()) {
            return Collections.emptyList();
        }
        EventV3Data data = new EventV3Data();
        data.events = events;
        List<EventV3Data> list = new ArrayList<>();
        list.add(data);
        return list;
    }
}
