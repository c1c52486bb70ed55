/*
 * Defines the scene-entry log events. Their label and name are both the scene's key, so
 * HOME_BANNER reports "sdk_home_banner" for each, and the event type is SCENE_ENTER.
 */
package analytics;

import app.jackpot.JackpotLogger;

public enum SceneEnterEvent implements JackpotLogger.LogEvent {
    HOME_BANNER(TrackingScene.HOME_BANNER),
    ARTICLE_LIST(TrackingScene.ARTICLE_LIST);

    public final String sceneId;
    public final String eventName;

    SceneEnterEvent(TrackingScene scene) {
        this.sceneId = scene.sceneKey;
        // The name reuses the key because these events take no separate name argument.
        this.eventName = sceneId;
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
        return JackpotLogger.EventType.SCENE_ENTER;
    }
}
