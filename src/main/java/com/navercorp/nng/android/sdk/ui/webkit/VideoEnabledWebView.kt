package com.navercorp.nng.android.sdk.ui.webkit

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The lounge's web view; its full-screen video goes through the chrome client's custom view.
 */
class VideoEnabledWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
