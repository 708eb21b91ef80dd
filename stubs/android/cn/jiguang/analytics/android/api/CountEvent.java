// Stand-in for the JAnalytics SDK (cn.jiguang): a counting event with key/value extras.
package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class CountEvent extends Event {

    private final Map<String, String> extras = new LinkedHashMap<>();

    public CountEvent(String eventId) {
        super(eventId);
    }

    public CountEvent addKeyValue(String key, String value) {
        extras.put(key, value);
        return this;
    }
}
