/*
 * Supplies the single SDK-initialization log event, which reports scene key "sdk_tracking" as its
 * label, "sdk_init" as its name, and OCCUR as its event type.
 */
package analytics;

import app.jackpot.JackpotLogger;

public enum InitTrackingEvent implements JackpotLogger.LogEvent {
    INIT_TRACKING(TrackingScene.INIT, "sdk_init");

    public final String sceneId;
    public final String eventName;

    InitTrackingEvent(TrackingScene scene, String eventName) {
        this.sceneId = scene.sceneKey;
        this.eventName = eventName;
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    public String getLabel() {
        return sceneId;
    }

    @Override
    public JackpotLogger.EventType getEventType() {
        return JackpotLogger.EventType.OCCUR;
    }
}
