// Stand-in for the maker's report module (com.sq.tools.report), written from its callers: renames
// the SDK's event and parameter names to a media service's. A name with no mapping passes unchanged.
package com.sq.tools.report.media;

import java.util.HashMap;
import java.util.Map;

public class EventConverter {

    private final Map<String, String> mNames = new HashMap<>();

    public EventConverter map(String from, String to) {
        mNames.put(from, to);
        return this;
    }

    public String convert(String event) {
        String name = mNames.get(event);
        return name != null ? name : event;
    }

    public String convertParam(String param) {
        String name = mNames.get(param);
        return name != null ? name : param;
    }
}
