/*
 * Binds one banner item to a plain image cell. Each bind replaces the click listener, which logs
 * the click when the adapter holds a response and then opens the item's target. The image is
 * loaded only while the current activity exists and is not finishing.
 */
package banner.adapter

import android.view.ViewGroup
import android.widget.ImageView
import dialogs.DialogHelper
import app.ui.DialogManager
import java.util.Locale

class ImageViewHolder(var adapter: BannerAdapter, itemView: ViewGroup, var imageView: ImageView) : BannerViewHolder(itemView) {
    override fun bind(item: AdapterItem) {
        imageView.setOnClickListener {
            adapter.response?.also {
                val index = BannerAdapter.findIndex(it, item.item)
                val uppercase = it.templateType.jackpotStr.uppercase(Locale.getDefault())
                BannerAdapter.logClick(item.item, index, uppercase)
            }
            BannerAdapter.handleClick(item.item)
        }
        val activity = DialogManager.currentActivity
        if (activity != null && !activity.isFinishing) {
            DialogHelper.loadImage(DialogManager.currentActivity, item.item.imageUrl, imageView, true)
        }
    }
}
