/*
 * A width and height pair, which PhotoContent carries as its metaData.
 */
package com.navercorp.nng.android.sdk.api.entity.community

data class MetaData(val width: Int, val height: Int)
