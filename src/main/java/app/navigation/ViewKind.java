/*
 * Lists three view kinds and exposes a shared instance of an empty nested Registry class.
 */
package app.navigation;

public enum ViewKind {
    BANNER,
    WEBVIEW,
    UNKNOWN;

    public static final Registry registry = new Registry();

    public static final class Registry {
    }
}
