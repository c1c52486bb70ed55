/*
 * Backs one row of a feed list: the constructor looks up the row's child views once and puts a
 * click listener on the root view. A click reads the feed id from the root view's tag and opens
 * that feed through the dialog manager's launcher when an activity is current. It then sends an
 * ARTICLE_LIST_DETAIL click event carrying the lounge id and feed id.
 */
package app.feed

import analytics.AnalyticsHelper
import analytics.SceneClickEvent
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.context.AppGlobals
import app.ui.DialogManager
import com.cyrelia.social.navergame.R
import java.util.HashMap

class FeedItemHolder(context: Context, val rootView: ViewGroup) : RecyclerView.ViewHolder(rootView) {
	val titleText: TextView = rootView.findViewById(R.id.nng_title_text)
	val nickNameText: TextView = rootView.findViewById(R.id.nng_nick_name)
	val createdAtText: TextView = rootView.findViewById(R.id.nng_create_at)
	val buffCountText: TextView = rootView.findViewById(R.id.nng_buff_count)
	val commentCountText: TextView = rootView.findViewById(R.id.nng_comment_count)
	val thumbImage: ImageView = rootView.findViewById(R.id.nng_image_thumb)
	val thumbOutline: View = rootView.findViewById(R.id.nng_thumb_outline)
	val imagePick: ImageView = rootView.findViewById(R.id.nng_image_pick)
	val attachCountText: TextView = rootView.findViewById(R.id.nng_attach_count)
	val attachVideo: View = rootView.findViewById(R.id.nng_attach_video)
	val bottomLine: View = rootView.findViewById(R.id.nng_item_line_bottom)

	init {
		rootView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// Whoever binds this holder must first set rootView.tag to a Long feed id; a
				// missing or differently typed tag makes this cast throw inside the click handler.
				val feedId = v!!.tag as Long
				val activity = DialogManager.currentActivity
				if(activity != null) {
					DialogManager.launcher.openFeed(activity, feedId, false)
				}

				// Tracking runs even when no activity is current and nothing opened, so every
				// click is counted.
				var props = HashMap<String, Any>()

				val loungeId = AppGlobals.globalModel.getNngCredentials().platformId
				props.put("lounge_id", loungeId)
				props.put("feed_id", feedId)
				AnalyticsHelper.track(SceneClickEvent.ARTICLE_LIST_DETAIL, props , true )
			}
		})
	}
}
