/*
 * An image view that passes the nng_banner_radius dimension resource id to setRadius once, when it
 * is constructed.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import app.popup.view.RoundedImageView
import com.cyrelia.social.navergame.R

/**
 * Banner page image with rounded corners.
 */
class RoundRectImageView(context: Context) : RoundedImageView(context) {
    init {
        setRadius(R.dimen.nng_banner_radius)
    }
}
