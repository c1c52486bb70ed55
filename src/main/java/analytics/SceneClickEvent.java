/*
 * Defines the click log events. Each one pairs a TrackingScene key, used as its label, with a
 * fixed click name, and every one reports CLICK as its event type.
 */
package analytics;

import app.jackpot.JackpotLogger;

public enum SceneClickEvent implements JackpotLogger.LogEvent {
    HOME_BANNER(TrackingScene.HOME_BANNER, "sdk_home_banner_click"),
    ARTICLE_LIST_DETAIL(TrackingScene.ARTICLE_LIST, "sdk_article_list_detail");

    public final String sceneId;
    public final String eventName;

    /**
     * Only the scene's key string is stored. getLabel therefore returns that key and never the
     * TrackingScene constant itself.
     */
    SceneClickEvent(TrackingScene scene, String eventName) {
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
        return JackpotLogger.EventType.CLICK;
    }
}
