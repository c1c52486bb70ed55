/*
 * Contract notified when a view becomes shown or hidden.
 */
package app.navigation;

public interface ViewVisibility {
    void onShown();

    void onHidden();
}
