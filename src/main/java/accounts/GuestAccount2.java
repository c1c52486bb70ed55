/*
 * Points SharedPrefModel at a private preferences store named USER and carries the key user_no.
 */
package accounts;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class GuestAccount2 extends SharedPrefModel {

    /**
     * Assigned once in the constructor and final, so every instance holds user_no.
     */
    public final String userKey;

    public GuestAccount2() {
        this.userKey = "user_no";
    }

    @Override
    @NotNull
    public String getPrefName() {
        return "USER";
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    public static final class Companion {
    }

    public static final Companion COMPANION = new Companion();


}
