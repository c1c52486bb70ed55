// Stand-in for the maker's report module (com.sq.tools.report), written from its callers: an
// analytics reporter of named events with properties.
package com.sq.tools.report.event;

import android.content.Context;

import java.util.Map;

public interface IEventReporter {

    /** Properties worked out anew for each event. */
    interface DynamicSuperPropertiesTracker {
        Map<String, Object> getDynamicSuperProperties();
    }

    void init(Context context);

    /** The account events are reported for; null after logout. */
    void setAccountId(String accountId);

    /** Properties sent with every event. */
    void setSuperProperties(Map<String, Object> superProperties);

    void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker);

    void report(String eventName, Map<String, Object> params);

    void flush();

    void setUserConsent(Map<String, Boolean> consent);
}
