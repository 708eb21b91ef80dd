// Stand-in for the JAnalytics SDK (cn.jiguang): a browse event (id, name, type, duration).
package cn.jiguang.analytics.android.api;

public class BrowseEvent extends Event {

    private final String browseName;
    private final String browseType;
    private final float browseDuration;

    public BrowseEvent(String browseId, String browseName, String browseType, float browseDuration) {
        super(browseId);
        this.browseName = browseName;
        this.browseType = browseType;
        this.browseDuration = browseDuration;
    }
}
