package com.navercorp.nng.android.sdk.api

import app.net.CafeApiConfig
import app.net.EmptyApiConfig
import app.net.NetworkClient
import app.net.NngApiConfig
import app.net.PlugApiConfig
import com.navercorp.nng.android.sdk.NNGConfig
import java.util.Properties

/**
 * Each constant names its host for the four API modes; apiCallSupporter falls back to
 * EmptyApiConfig.instance when omitted.
 */
enum class Host(val real: String, val rc: String, val stage: String, val dev: String, val apiCallSupporter: NetworkClient = EmptyApiConfig.instance) {

    NNG_WEB("web.portal.example", "web.portal.example", "beta-web.portal.example", "dev-web.portal.example", NngApiConfig.instance),

    NNG_API("apis.portal.example", "apis.portal.example", "stg.apis.portal.example", "dev.apis.portal.example", NngApiConfig.instance),

    MOOT_API("api.community.example", "api.community.example", "stg-api.community.example", "dev-api.community.example", PlugApiConfig.instance),

    CAFE_API("apis.portal.example", "apis.portal.example", "apis.portal.example", "apis.portal.example", CafeApiConfig.instance),

    BAND_API("www.groups.example", "www.groups.example", "www.groups.example", "www.groups.example", EmptyApiConfig.instance),

    PHOTO_INFRA_API("public2.photo-upload.example", "public2.photo-upload.example", "public2.photo-upload.example", "test.photo-upload.example", NngApiConfig.instance),

    JACKPOT("scv.groups.example", "scv.groups.example", "stg-scv.groups.example", "scv.groups.example", EmptyApiConfig.instance),

    GIPHY("api.giphy.com", "api.giphy.com", "api.giphy.com", "api.giphy.com", EmptyApiConfig.instance),

    FACEBOOK("graph.facebook.com", "graph.facebook.com", "graph.facebook.com", "graph.facebook.com", EmptyApiConfig.instance);

    /**
     * Keys cover exactly the four modes passed to the constructor.
     */
    private val hostAdressMap: MutableMap<NNGConfig.ApiMode, String> = mutableMapOf(
        NNGConfig.ApiMode.REAL to real,
        NNGConfig.ApiMode.RC to rc,
        NNGConfig.ApiMode.STAGE to stage,
        NNGConfig.ApiMode.DEV to dev
    )

    /**
     * Looked up on every read, so a later change to NNGConfig.apiMode is picked up; any mode
     * without an entry resolves to the real host. In REAL mode the community host settings come
     * first.
     */
    val domain: String get() = (if (NNGConfig.apiMode == NNGConfig.ApiMode.REAL) settings.getProperty(name) else null)
        ?: hostAdressMap[NNGConfig.apiMode] ?: real

    companion object {
        /**
         * The community host settings, nng_hosts.properties on the class path: the host[:port] of
         * each constant in REAL mode.
         */
        private val settings = Properties().apply {
            Host::class.java.getResourceAsStream("/nng_hosts.properties")?.use { load(it) }
        }
    }
}
