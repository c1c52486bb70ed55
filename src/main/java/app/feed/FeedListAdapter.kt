/*
 * Shows a list of community feeds in a RecyclerView, with one row layout for every feed.
 * onCreateViewHolder inflates the row through createViewHolder. onBindViewHolder fills it from the
 * Feed at that position: author name, counts, badge image, title, a relative creation time and at
 * most one thumbnail chosen from the feed's contents. The adapter reads the public feeds list
 * directly, so callers fill or replace it and notify the adapter themselves. Binding the last
 * position tells lastItemListener, so the owner can react to the end of the list being shown.
 */
package app.feed

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.DialogManager
import com.navercorp.nng.android.sdk.api.entity.community.Feed
import com.navercorp.nng.android.sdk.api.entity.community.PhotoContent
import com.navercorp.nng.android.sdk.api.entity.community.SnipetContent
import com.navercorp.nng.android.sdk.api.entity.community.VideoContent
import com.cyrelia.social.navergame.R
import dialogs.DialogHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FeedListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional. It is called each time the row at the last index is bound, which can happen again
     * and again as that row scrolls in and out.
     */
    var lastItemListener: LastItemListener? = null
    /**
     * Backing data read directly by getItemCount and onBindViewHolder; the adapter never announces
     * changes to it.
     */
    var feeds = arrayListOf<Feed>()

    /**
     * viewType is ignored, so every row gets the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    @SuppressLint("InflateParams")
    fun createViewHolder(parent: ViewGroup): FeedItemHolder {
        val view = LayoutInflater.from(parent.context).run {
            inflate(R.layout.nng_frag_feed_list_item, null, false) as ViewGroup
        }

        return FeedItemHolder(parent.context, view)
    }

    override fun getItemCount() = feeds.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createViewHolder is the only source of holders.
        val holder = holder as FeedItemHolder

        // A position past the end of the list binds nothing and does not notify the listener.
        if (position < feeds.size) {
            val feed  = feeds[position]
            val last  = (position == feeds.size - 1)

            // bind the data
            if (feed != null) {
                holder.nickNameText.text = Html.fromHtml(feed.user?.nickname)
                holder.buffCountText.text = feed.buff?.buffCount.toString()
                holder.commentCountText.text = feed.comment?.totalCount.toString()

                // 마지막 아이템일 경우 | divider visibility 설정.
                holder.bottomLine.visibility = if (last) View.GONE else View.VISIBLE

                // The badge is shown only when the feed has a representation. Otherwise its view
                // is hidden, so a recycled row does not keep an earlier feed's badge.
                if (feed.feedRepresentation == null)
                    holder.imagePick.visibility = View.GONE
                else {
                    holder.imagePick.visibility = View.VISIBLE

                    DialogHelper.loadImage(
                        DialogManager.currentActivity,
                        feed.feedRepresentation?.feedBadgeImageUrl,
                        holder.imagePick,
                        false
                    )
                }

                feed.feed?.run {
                    // Stores the feed id on the row view, so code that only has the view can tell
                    // which feed it shows.
                    holder.rootView.tag = feedId
                    holder.titleText.text = Html.fromHtml(title)

                    // .'방금 or ~분 전 or 몇 시간 전 or Y-m-d'
                    val createdDate = createdDate?.let {
                        // Parses the timestamp as fourteen digits, from year down to seconds, in
                        // the device locale. A null createdDate leaves the date text empty.
                        SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).run {
                            parse(it)
                        }
                    }
                    val dateString = StringBuffer().apply {
                        try {
                            createdDate?.run {
                                val todayCal = Calendar.getInstance()
                                // Age in whole seconds. The when branches overlap, so the first
                                // match wins. For example, 45 gives the just-now text, 150 gives
                                // minutes 2, 7200 gives hours 2 and 100000 falls to the month-day
                                // pattern. Anything over 31536000, or a negative age from a future
                                // creation time, uses the full year pattern.
                                val interval = (todayCal.timeInMillis - this.time) / 1000

                                var pattern: String? = null

                                when(interval) {
                                    in 0..60 -> append("방금")
                                    in 0..3600 -> {
                                        val minutes = (interval / 60).toInt()
                                        pattern = "${minutes}분 전"
                                    }
                                    in 0..86400 -> {
                                        val hours = (interval / 3600).toInt()
                                        pattern = "${hours}시간 전"
                                    }
                                    in 0..31536000 -> pattern = "MM.dd"
                                    else -> pattern = "yyyy.MM.dd"
                                }

                                // The minute and hour labels also pass through SimpleDateFormat.
                                // Their digits, spaces and non-Latin characters are not pattern
                                // letters, so they come out unchanged. The just-now branch leaves
                                // pattern null and appends directly.
                                pattern?.let {
                                    append(SimpleDateFormat(pattern).run {
                                        format(createdDate)
                                    })
                                }
                            }
                        } catch (e: Exception) { }
                    }
                    // An exception during formatting leaves the buffer as it was, so the text can
                    // be empty.
                    holder.createdAtText.text = dateString.toString()
                    // Every thumbnail view is hidden first because holders are recycled; the
                    // branches below turn on only what this feed needs.
                    holder.attachCountText.visibility = View.GONE
                    holder.thumbImage.visibility = View.GONE
                    holder.attachVideo.visibility = View.GONE
                    holder.thumbOutline.visibility = View.GONE

                    contents?.let {
                        holder.thumbImage.visibility = View.GONE
                        holder.attachCountText.visibility = View.GONE
                        holder.attachVideo.visibility = View.GONE
                        holder.thumbOutline.visibility = View.GONE

                        var imageUrl: String? = null
                        var isBreak = false
                        // Scans contents in order and stops at the first photo or video, so only
                        // that item decides the thumbnail.
                        for (buffContent in it) {
                            if (buffContent.content is PhotoContent ||
                                buffContent.content is VideoContent) {
                                imageUrl = when (buffContent.content) {
                                    is PhotoContent -> {
                                        val photoContent = (buffContent.content as PhotoContent)
                                        // 다중 사진 첨부 개수

                                        if (attachmentCount > 1) {
                                            // attachmentCount comes from the feed, not from this
                                            // photo. A count of 3 shows "3", while a single
                                            // attachment keeps the badge hidden.
                                            holder.attachCountText.visibility = View.VISIBLE
                                            holder.attachCountText.text = attachmentCount.toString()
                                        }

                                        photoContent.imageUrl
                                    }
                                    is VideoContent -> {
                                        val videoContent = (buffContent.content as VideoContent)

                                        // A video turns on the play marker, and its own preview
                                        // image becomes the thumbnail.
                                        holder.attachVideo.visibility = View.VISIBLE
                                        videoContent.imageUrl
                                    }
                                    else -> null
                                }

                                isBreak = true
                                break
                            }
                        }

                        // A photo or video was found. The thumbnail and outline appear only when
                        // that item has a URL, and this load passes true where the badge and
                        // snippet loads pass false.
                        if (isBreak) {
                            imageUrl?.let { url ->
                                holder.thumbOutline.visibility = View.VISIBLE
                                holder.thumbImage.visibility = View.VISIBLE
                                DialogHelper.loadImage(
                                    DialogManager.currentActivity,
                                    url,
                                    holder.thumbImage,
                                    true
                                )
                            }
                        } else {
                            // Fallback when there is no photo or video: the first snippet supplies
                            // the image, even if its URL is null.
                            var imageUrl: String? = null
                            var found = false
                            for (buffContent in it) {
                                if (buffContent.content is SnipetContent) {
                                    imageUrl = (buffContent.content as SnipetContent).imageUrl
                                    found = true
                                    break
                                }
                            }

                            if (found) {
                                holder.thumbOutline.visibility = View.VISIBLE
                                holder.thumbImage.visibility = View.VISIBLE
                                DialogHelper.loadImage(
                                    DialogManager.currentActivity,
                                    imageUrl,
                                    holder.thumbImage,
                                    false
                                )
                            }
                        }
                    }
                }
            }

            // Runs for the last position even when the feed had no inner feed to bind.
            if (position == feeds.size - 1)
                lastItemListener?.onLastItemBound()
        }
    }

    /**
     * Implemented by the adapter's owner to learn that the final row was bound.
     */
    interface LastItemListener {
        fun onLastItemBound()
    }

    companion object

}
