/*
 * Maps each tracked scene to the key string that the log events report as their label.
 */
package analytics;

public enum TrackingScene {
    INIT("sdk_tracking"),
    HOME_BANNER("sdk_home_banner"),
    ARTICLE_LIST("sdk_article_list");

    public String sceneKey;

    TrackingScene(String sceneKey) {
        this.sceneKey = sceneKey;
    }
}
