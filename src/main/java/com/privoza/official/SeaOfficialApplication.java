/*
 * Application class that hands startup to SqApplicationLike. SqApplicationLike wraps the base
 * context and then runs its onCreate after the framework's setup. The class also exposes itself
 * through a static field and adds the new-task flag to every launch.
 */
package com.privoza.official;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyrelia.application.SqApplicationLike;

public class SeaOfficialApplication extends Application {

    @Deprecated
    public static volatile SeaOfficialApplication sInstance;

    @Deprecated
    public static SeaOfficialApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before delegating, so code running inside attachBaseContext can already reach the
        // instance.
        sInstance = this;
        super.attachBaseContext(SqApplicationLike.getInstance()
                                        .attachBaseContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SqApplicationLike.getInstance()
                .onCreate(this);
        if (sInstance == null) {
            sInstance = this;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Starting an Activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added to every non-null intent.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(intent);
    }
}
