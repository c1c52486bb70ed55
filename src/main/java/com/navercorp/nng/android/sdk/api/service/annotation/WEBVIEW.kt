package com.navercorp.nng.android.sdk.api.service.annotation

import com.navercorp.nng.android.sdk.api.Host

/**
 * Marks a service method whose URL is opened in a web view on the given host instead of being
 * requested.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class WEBVIEW(val value: Host)
