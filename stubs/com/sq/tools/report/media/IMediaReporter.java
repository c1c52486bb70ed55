// Stand-in for the maker's report module (com.sq.tools.report), written from its callers: a
// reporter of events to an ad-attribution or media service.
package com.sq.tools.report.media;

import android.content.Context;

import java.util.Map;

public interface IMediaReporter {

    void init(Context context);

    void report(String event, Map<String, String> params);

    void setCustomId(Context context, String customId);

    String getUniqueId(Context context);

    String getName();

    String getRefer(Context context);

    void setUserConsent(Map<String, Boolean> consent);
}
