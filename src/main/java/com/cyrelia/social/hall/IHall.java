package com.cyrelia.social.hall;

import android.app.Activity;

/**
 * A game hall (community) plugin, looked up by SqGameHallManager under its hall type's key.
 */
public interface IHall {

    void init(Activity activity);

    void startHome(Activity activity);

    void startBanner(Activity activity);

    void startBoard(Activity activity, int boardId);
}
