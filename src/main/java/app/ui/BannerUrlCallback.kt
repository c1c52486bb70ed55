package app.ui

import callbacks.DefaultCallback
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

/**
 * 배너 응답에서 URL 을 추출해 콜백으로 전달.
 */
class BannerUrlCallback(private val callback: (String) -> Unit) : DefaultCallback() {

    override fun onResult(result: Any?) {
        // A null or non-BannerResponse result throws here rather than being skipped.
        val response = result as BannerResponse
        var url: String? = null

        if (response.bannerGroups.isNotEmpty()) {
            for (group in response.bannerGroups) {
                // 두 번째 배너 타입이면서 항목이 있는 그룹의 첫 URL 을 사용
                if (group.bannerType.ordinal == 1 && group.bannerItems.isNotEmpty())
                    // There is no break, so when several groups match, the last one's URL wins.
                    url = group.bannerItems[0].url
            }
        }

        if (url != null) {
            callback(url)
        }
    }
}
