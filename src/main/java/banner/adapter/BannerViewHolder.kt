/*
 * Base holder through which the adapter binds any AdapterItem to its cell.
 */
package banner.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: AdapterItem)
}
