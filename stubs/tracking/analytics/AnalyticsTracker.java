/* Stand-in for an analytics service, which can't be had here: it tracks nothing. */
package tracking.analytics;

import android.content.Context;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }
}
