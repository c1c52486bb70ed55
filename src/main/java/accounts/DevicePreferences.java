/*
 * Names a private preferences store, PREF_NAME_DEVICE, for SharedPrefModel and holds two key
 * strings, one for a portrait height and one for a landscape height.
 */
package accounts;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class DevicePreferences extends SharedPrefModel {

    public final String portraitHeightKey = "key_pref_portl_height";

    public final String landscapeHeightKey = "key_pref_lands_height";

    public DevicePreferences() {

    }

    @Override
    @NotNull
    public String getPrefName() {
        return "PREF_NAME_DEVICE";
    }

    @Override
    public int getPrefMode() {
        // MODE_PRIVATE limits the preference file to this app's own user ID.
        return Context.MODE_PRIVATE;
    }

    public static final class Companion {
    }

    public static final Companion COMPANION = new Companion();
}
