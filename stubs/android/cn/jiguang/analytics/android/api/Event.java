// Stand-in for the JAnalytics SDK (cn.jiguang): common base of the statistics events.
package cn.jiguang.analytics.android.api;

public abstract class Event {

    private final String eventId;

    protected Event(String eventId) {
        this.eventId = eventId;
    }
}
