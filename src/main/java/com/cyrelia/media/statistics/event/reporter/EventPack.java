package com.cyrelia.media.statistics.event.reporter;

import java.util.Map;

/**
 * An event held back by MediaReporter until reporting is ready.
 */
class EventPack {

    final String event;

    final Map<String, String> params;

    EventPack(String event, Map<String, String> params) {
        this.event = event;
        this.params = params;
    }
}
