/*
 * Pairs a banner item with the ItemType that chooses its cell shape.
 */
package banner.adapter

import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem

class AdapterItem(val type: BannerAdapter.ItemType, val item: BannerItem)
