/*
 * Builds a floating-ball panel page: a three-column grid with four fixed built-in entries first,
 * then entries from SqFloatManager's menu list, where regular entries come before banners and each
 * banner fills a whole row. A click reports an event, marks the entry's red dot as read, and then,
 * depending on actionType, opens a web dialog, a web page or an external browser, or moves to
 * another fragment through pageController. While the fragment is resumed, it observes
 * RedDotManager's live data, copies matching dots onto the DataModels and refreshes only the rows
 * that changed. Remote icons load asynchronously; each finished load updates its model and
 * notifies that row. The adapter's data list is the one source that clicks, show reports, image
 * loads and red-dot updates all read.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sq.tool.logger.SQLog
import com.sq.webview.ui.WebUICreator
import com.sqnetwork.voly.Response
import com.sqnetwork.voly.toolbox.ImageRequest
import com.cyrelia.common.customer.CustomerWebOpener
import com.cyrelia.common.net.SqHttpUtil
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.other.BaseJsObj
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.web.SQWebAgentGetter
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.SqDensityUtil
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.floatwindow.SqFloatManager
import com.cyrelia.reddot.RedDot
import com.cyrelia.reddot.RedDotManager
import com.cyrelia.reddot.RedDots
import com.privoza.login.R
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.widget.FloatIconBannerView
import com.privoza.login.ui.widget.FloatIconItemView
import com.privoza.login.ui.widget.PanelActionBarView
import com.privoza.login.ui.widget.UidView
import okhttp3.HttpUrl

/**
 * The host assigns pageController, and every use is null-safe, so calls made while it is unset do
 * nothing.
 */
class BallPanelFragment : Fragment(), ChildPage {

    private lateinit var actionBarView: PanelActionBarView
    private lateinit var uidView: UidView
    private lateinit var recyclerView: RecyclerView
    override var pageController: PageController? = null

    /**
     * Rebuilt from scratch by initSdkItem, so setting up the grid again never duplicates the
     * built-in entries.
     */
    private val sdkItemList = ArrayList<DataModel>()
    /**
     * Main-thread handler that queues image requests; onDestroy clears it so pending posts don't
     * run after the fragment is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_ball_panel, container, false)
    }

    /**
     * The lateinit views are assigned here and must exist before onResume reads uidView and
     * recyclerView. The back button and title are hidden, leaving only close, which asks the
     * controller to close with true.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBarView = view.findViewById(R.id.action_bar)
        actionBarView.setBackImgVisibility(View.INVISIBLE)
        actionBarView.setTitleVisibility(View.INVISIBLE)
        actionBarView.setCloseOnClickListener { pageController?.close(true) }

        uidView = view.findViewById(R.id.uid_view)
        recyclerView = view.findViewById(R.id.rcy_panel)
        initGrid()
    }

    /**
     * Attaches the adapter before its list is assigned; later code reaches this same adapter
     * instance by casting recyclerView.adapter.
     */
    private fun initGrid() {

        val onClickListener = View.OnClickListener {
            onItemClicked(it)
        }
        val myAdapter = MyAdapter(clickListener = onClickListener)

        // Regular items take one of three spans, while banners take spanCount and so sit on a row
        // of their own. For example, items A, B, C, D followed by banner E lay out as A B C / D /
        // E.
        val manager = GridLayoutManager(recyclerView.context, 3)
        // banners take the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (myAdapter.getItemViewType(position) == MyAdapter.TYPE_BANNER) manager.spanCount else 1
            }
        }
        recyclerView.layoutManager = manager
        recyclerView.adapter = myAdapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        // Turning off clipping lets item views draw outside their bounds and into the padding;
        // with no item animator, notifyItemChanged redraws a row without a change animation.
        recyclerView.clipChildren = false
        recyclerView.clipToPadding = false
        recyclerView.itemAnimator = null

        initSdkItem()

        // Built-in entries always come first and config entries follow; toList hands the adapter
        // its own list, separate from tempList.
        val tempList = ArrayList<DataModel>()
        tempList.addAll(sdkItemList)
        tempList.addAll(getConfigItems())
        myAdapter.data = tempList.toList()
    }

    /**
     * All four entries use STYLE_ITEM and the 1001–1004 action codes that onItemClicked handles;
     * they carry no actionUrl or redDotKey.
     */
    private fun initSdkItem() {
        sdkItemList.clear()
        sdkItemList.add(DataModel(
                title = SqResUtilEx.getStringById(R.string.str_sy37_tab_connect),
                style = DataModel.STYLE_ITEM,
                actionType = DataModel.ACTION_SDK_CONNECT_ACCOUNT,
                reportName = "绑定账号",
                img = SqResUtilEx.getDrawableById(R.drawable.sy37_grid_bind_account)
        ))

        sdkItemList.add(DataModel(
                title = SqResUtilEx.getStringById(R.string.str_sy37_tab_change_account),
                style = DataModel.STYLE_ITEM,
                actionType = DataModel.ACTION_SDK_CHANGE_ACCOUNT,
                reportName = "切换账号",
                img = SqResUtilEx.getDrawableById(R.drawable.sy37_switch_account)
        ))

        sdkItemList.add(DataModel(
                title = SqResUtilEx.getStringById(R.string.str_sy37_tab_customer_service),
                style = DataModel.STYLE_ITEM,
                actionType = DataModel.ACTION_SDK_CUSTOMER_SERVICE,
                reportName = "客服",
                img = SqResUtilEx.getDrawableById(R.drawable.sy37_grid_customer_service)
        ))

        sdkItemList.add(DataModel(
                title = SqResUtilEx.getStringById(R.string.str_sy37_tab_more_service),
                style = DataModel.STYLE_ITEM,
                actionType = DataModel.ACTION_SDK_MORE,
                reportName = "更多服务",
                img = SqResUtilEx.getDrawableById(R.drawable.sy37_grid_more_setting)
        ))
    }

    /**
     * A null or empty menu list adds no entries. Splitting by enterType keeps each group's order
     * while moving banners last, so [B1, I1, I2] becomes [I1, I2, B1]. Each model starts its icon
     * load while it is being mapped, so images arrive after the list is shown.
     */
    private fun getConfigItems(): List<DataModel> {
        val menuItemList = SqFloatManager.getInstance().menuItemList
        if (menuItemList.isNullOrEmpty()) {
            return emptyList()
        }

        // regular items first, banners at the end
        val bannerItemList = menuItemList.filter { it.enterType == DataModel.STYLE_BANNER }
        val itemList = menuItemList.filter { it.enterType != DataModel.STYLE_BANNER }

        val tempList = ArrayList<SqFloatManager.MenuItemBean>()
        tempList.addAll(itemList)
        tempList.addAll(bannerItemList)
        return tempList.map {
            val model = DataModel.from(it)
            loadImg(model, it.iconUrl)
            model
        }
    }

    /**
     * A null or blank URL leaves img null. The request is posted rather than enqueued at once, so
     * it runs after initGrid has assigned the adapter's data, which the success listener needs in
     * order to find the model's row.
     */
    private fun loadImg(model: DataModel, url: String?) {
        if (url.isNullOrBlank()) {
            return
        }

        handler.post {
            val imageRequest = ImageRequest(
                    url,
                    Response.Listener<Bitmap> { response, bitmap ->
                        try {
                            // The drawable is stored on the model, so the row's next bind shows
                            // it. DataModel is not a data class, so indexOf matches this exact
                            // instance.
                            model.img = BitmapDrawable(recyclerView.context.resources, bitmap)
                            val adapter = recyclerView.adapter as? MyAdapter?
                            if (null != adapter) {
                                adapter.notifyItemChanged(adapter.data.indexOf(model))
                            }
                        } catch (e: Exception) {
                        }
                    },
                    0, 0,
                    ImageView.ScaleType.CENTER_CROP,
                    Bitmap.Config.ARGB_8888,
                    Response.ErrorListener { error ->
                        SQLog.e("${model.title}的图片[$url]加载失败, $error")
                    }
            )
            SQLog.w("${model.title}请求图片: $url")
            SqHttpUtil.getInstance().enqueue(imageRequest)
        }
    }

    /**
     * On every resume, this hides the host action bar, resets the background, shows the current
     * uid (an empty string if there is no user) and reports a show event per entry. observeForever
     * has no lifecycle owner, so only the matching removal in onPause stops the updates.
     */
    override fun onResume() {
        super.onResume()
        pageController?.setActionBarVisibility(View.GONE)
        pageController?.resetBackgroundColor()
        uidView.set(UserInfoManager.getInstance().currentUser?.uid ?: "")
        RedDotManager.getInstance().liveData.observeForever(redDotObserver)

        reportBtnShow()
    }

    override fun onPause() {
        RedDotManager.getInstance().liveData.removeObserver(redDotObserver)
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A view with no model is ignored. Otherwise the click is reported under reportName, and a
     * showing red dot is marked read by redDotKey before the action runs; an unknown actionType
     * does nothing more.
     */
    private fun onItemClicked(view: View) {
        val model = getModelByView(view) ?: return
        val map = hashMapOf<String, Any>("ball_name" to model.reportName)
        EventReporter.getInstance().report("ball_entry_access", map)

        model.redDot?.takeIf { reddot -> reddot.shouldShow() }?.apply {
            RedDotManager.getInstance().setHasRead(model.redDotKey)
        }

        when (model.actionType) {
            // Both web actions skip silently when actionUrl is null; this one shows a half-screen
            // dialog at once, while the portrait action opens a full page.
            DataModel.ACTION_SDK_HALF_WEBVIEW -> {
                SQLog.d("打开半屏网页弹窗: ${model.actionUrl}")

                model.actionUrl?.apply {
                    WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                            .url(this)
                            .jsInterface(BaseJsObj(view.context))
                            .title(model.title ?: "")
                            .hideSystemBar(true)
                            .backgroundColor(Color.WHITE)
                            .createSQWebDialog(view.context, WebUICreator.DialogStyle.DIALOG_STYLE_HALF_SCREEN)
                            .show()
                }
            }

            DataModel.ACTION_SDK_PORT_WEBVIEW -> {
                SQLog.d("打开竖屏网页弹窗: ${model.actionUrl}")

                model.actionUrl?.apply {
                    WebUICreator.with(SQWebAgentGetter.getCommonAgent())
                            .url(this)
                            .jsInterface(BaseJsObj(view.context))
                            .hideSystemBar(true)
                            .title(model.title ?: "")
                            .backgroundColor(Color.WHITE)
                            .startWebPage(view.context, WebUICreator.PageStyle.PAGE_ORIENTATION_VERTICAL)
                }
            }

            DataModel.ACTION_BROWSER -> {
                SQLog.d("打开外部网页: ${model.actionUrl}")
                // HttpUrl.parse returns null for anything that isn't a well-formed http or https
                // URL, so such values only log an error instead of firing the intent; NEW_TASK is
                // added to the VIEW intent before starting it.
                if (null == model.actionUrl) {
                    return
                }

                HttpUrl.parse(model.actionUrl)?.run {
                    Intent(Intent.ACTION_VIEW).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        data = Uri.parse(model.actionUrl)
                    }.also { intent ->
                        activity?.startActivity(intent)
                    }
                } ?: SQLog.e("无法打开无效的url: " + model.actionUrl)
            }

            // The account entries report a page-show event and then push a new fragment instance
            // onto the controller; the more-services entry pushes without reporting.
            DataModel.ACTION_SDK_CONNECT_ACCOUNT -> {
                EventReporter.getInstance().reportPageShow("SDK个人中心账号管理")
                pageController?.goTo(AccountConnectFragment())
            }

            DataModel.ACTION_SDK_CHANGE_ACCOUNT -> {
                EventReporter.getInstance().reportPageShow("SDK个人中心切换账号")
                pageController?.goTo(SwitchAccountFragment())
            }
            DataModel.ACTION_SDK_CUSTOMER_SERVICE -> CustomerWebOpener.openActionWebPage(activity, UrlSqPlatform.CUSTOMER_SERVICE_V3)
            DataModel.ACTION_SDK_MORE -> pageController?.goTo(MoreServiceFragment())

            else -> return
        }
    }

    /**
     * Maps a clicked item view back to its model by adapter position; any exception during that
     * lookup becomes null, which onItemClicked treats as nothing to do.
     */
    private fun getModelByView(view: View): DataModel? {
        return try {
            val pos = recyclerView.getChildAdapterPosition(view)
            (recyclerView.adapter as MyAdapter).data[pos]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends one ball_btn_show event per entry in adapter order (four when there are no config
     * entries) and runs again on every resume.
     */
    private fun reportBtnShow() {
        val myAdapter = recyclerView.adapter as MyAdapter
        myAdapter.data.forEach {
            val map = hashMapOf<String, Any>("ball_name" to it.reportName)
            EventReporter.getInstance().report("ball_btn_show", map)
        }
    }

    /**
     * Matches each entry against the latest RedDots by redDotKey. When no dot matches, an existing
     * one is cleared; when one matches, the model takes copy() of it if the model had none, the
     * number changed or the two are not equal. Only the rows that changed are notified.
     */
    private val redDotObserver = Observer<RedDots> { dots ->
        if (null == dots) {
            return@Observer
        }

        val adapter = (recyclerView.adapter as? MyAdapter) ?: return@Observer
        adapter.data.forEachIndexed { index, item ->
            val redDot = dots.all.find { it.uniqueKey == item.redDotKey }
            if (redDot == null) {
                if (null != item.redDot) {
                    SQLog.d("消除红点(${item.redDotKey})")
                    item.redDot = null
                    adapter.notifyItemChanged(index)
                }
            } else {
                val bean = item.redDot
                if (null == bean || bean.number != redDot.number || redDot != item.redDot) {
                    SQLog.d("红点数据(${item.redDotKey})更新: $redDot")
                    item.redDot = redDot.copy()
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    private class MyAdapter(
            var data: List<DataModel> = emptyList(),
            var clickListener: View.OnClickListener
    ) : RecyclerView.Adapter<MyViewHolder>() {

        /**
         * The view types reuse DataModel's style values, so getItemViewType treats any style other
         * than banner as an item.
         */
        companion object {
            const val TYPE_ITEM = DataModel.STYLE_ITEM
            const val TYPE_BANNER = DataModel.STYLE_BANNER
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                    if (viewType == TYPE_BANNER) {
                        FloatIconBannerView(parent.context)
                    } else {
                        FloatIconItemView(parent.context).apply {
                            // A third of the parent width after padding and 24dp. For example,
                            // with a 1080px width, no padding and 24dp = 72px: (1080 − 72) / 3 =
                            // 336px. This relies on the parent already being measured.
                            val width = ((parent.measuredWidth
                                    - parent.paddingStart
                                    - parent.paddingEnd
                                    - SqDensityUtil.dip2px(parent.context, 24f)) / 3f).toInt()
                            layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    }
            )
        }

        override fun getItemCount(): Int = data.size

        override fun getItemViewType(position: Int): Int {
            return when (data[position].style) {
                DataModel.STYLE_BANNER -> TYPE_BANNER
                else -> TYPE_ITEM
            }
        }

        /**
         * Both view types bind alike: title and image, then a numbered dot when isNumberType, a
         * plain dot otherwise, or a hidden dot when there is none or shouldShow is false. The
         * explicit hide matters because holders are recycled. The shared listener finds the model
         * by position, so one instance serves every row.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val view = holder.itemView

            val model = data[position]
            val redDot = model.redDot
            when (view) {
                is FloatIconItemView -> {
                    view.set(model.title, model.img)
                    if (null != redDot && redDot.shouldShow()) {
                        if (redDot.isNumberType) {
                            view.showRedDot(redDot.number)
                        } else {
                            view.showRedDot()
                        }
                    } else {
                        view.hideRedDot()
                    }
                }
                is FloatIconBannerView -> {
                    view.set(model.title, model.img)
                    if (null != redDot && redDot.shouldShow()) {
                        if (redDot.isNumberType) {
                            view.showRedDot(redDot.number)
                        } else {
                            view.showRedDot()
                        }
                    } else {
                        view.hideRedDot()
                    }
                }
                else -> {
                }
            }
            view.setOnClickListener(clickListener)
        }

    }

    private class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only img and redDot are mutable, since image loads and the red-dot observer update them in
     * place. Config entries use enterType as style and openType as actionType, so only values that
     * match these constants render as banners or trigger an action.
     */
    private class DataModel(
            val title: String?,
            val style: Int,
            val actionType: Int,
            val reportName: String,
            var img: Drawable? = null,
            val actionUrl: String? = null,
            val redDotKey: String? = null,
            var redDot: RedDot? = null
    ) {
        companion object {
            const val STYLE_ITEM = 1
            const val STYLE_BANNER = 2

            const val ACTION_SDK_HALF_WEBVIEW = 1
            const val ACTION_BROWSER = 2
            const val ACTION_SDK_FUNC = 3
            const val ACTION_SDK_PORT_WEBVIEW = 4

            // SDK内置按钮
            const val ACTION_SDK_CONNECT_ACCOUNT = 1001
            const val ACTION_SDK_CHANGE_ACCOUNT = 1002
            const val ACTION_SDK_CUSTOMER_SERVICE = 1003
            const val ACTION_SDK_MORE = 1004

            /**
             * redDotKey is set to uniqueTitle only when the bean says a red dot should show;
             * otherwise it stays null.
             */
            fun from(bean: SqFloatManager.MenuItemBean): DataModel {
                return DataModel(
                        title = bean.title,
                        style = bean.enterType,
                        actionType = bean.openType,
                        reportName = bean.desc,
                        actionUrl = bean.url,
                        redDotKey = if (bean.shouldShowRedDot()) bean.uniqueTitle else null
                )
            }
        }
    }

}
