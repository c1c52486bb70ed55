package com.cyrelia.common.util.market;

import android.content.Context;

/**
 * An app store page for this app. goToMarket returns whether a page was opened.
 */
interface IMarket {
    boolean goToMarket(Context context);
}
