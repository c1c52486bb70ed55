/*
 * Binds one banner item to a rounded image cell in the same way as the plain image holder, except
 * that the image is loaded without checking the current activity. The cast succeeds because
 * itemView is the RoundRectImageView given to the constructor.
 */
package banner.adapter

import dialogs.DialogHelper
import app.ui.DialogManager
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView
import java.util.Locale

class RoundRectViewHolder(var adapter: BannerAdapter, itemView: RoundRectImageView) :  BannerViewHolder(itemView) {
    override fun bind(item: AdapterItem) {
        itemView.setOnClickListener {
            adapter.response?.also {
                val index = BannerAdapter.findIndex(it, item.item)
                val uppercase = it.templateType.jackpotStr.uppercase(Locale.getDefault())
                BannerAdapter.logClick(item.item, index, uppercase)
            }
            BannerAdapter.handleClick(item.item)
        }
        DialogHelper.loadImage(DialogManager.currentActivity, item.item.imageUrl, itemView as RoundRectImageView, true)
    }
}
