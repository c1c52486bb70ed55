package com.cyrelia.login.pgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyrelia.login.base.ILogin;
import com.cyrelia.plugin.core.Plugin;
import com.cyrelia.plugin.core.PluginType;

/**
 * Stand-in for the Play Games sign-in plugin "pgs" (its service and library are not to be had, and
 * a sign-in service is not rebuilt). A sign-in ends cancelled, as Google's sign-in page ends here,
 * on the main thread. PGSLoginManager calls only login; the other members do nothing.
 */
@Plugin(type = PluginType.LOGIN, key = "pgs", desc = "Play Games sign-in (stand-in)", clazz = ILogin.class)
public class PgsLogin implements ILogin {

    static final String NAME = "pgs";

    @Override
    public void init(Context context) {
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCancel(NAME));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void logout(LogoutCallback callback) {
    }

    @Override
    public void checkAccessToken(AccessTokenCallback callback) {
    }

    @Override
    public String getName() {
        return NAME;
    }
}
