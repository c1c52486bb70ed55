/*
 * Shows the current user's linked login accounts as a list of BindLayout rows and lets the user
 * link or unlink each one. onCreate builds bindData from the configured login types, and
 * onViewCreated builds one row per model. Each row's tag is the same BindModel object held in
 * bindData, so changing a model through the tag also changes the list. initData fetches the
 * server's bind list, and handleBindData merges it into those shared models and redraws the rows.
 * Row clicks pick bind or unbind from the model's state, and both paths end with a delayed refresh
 * through refreshBindLayout.
 */
package com.privoza.login.ui.fragment

import android.app.DialogFragment
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.children

import com.sq.sdk.tool.util.SqLogUtil
import com.sq.sdk.tool.util.ThreadHelper
import com.sqnetwork.voly.VolleyError
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.base.SqError
import com.cyrelia.common.exception.BuglessAction
import com.cyrelia.common.exception.BuglessActionType
import com.cyrelia.common.net.sq.SqHttpCallback
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.TipDialog
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.user.UserInfo
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.JsonMap
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.login.SqLoginError
import com.cyrelia.login.ui.LoginUIResRepo
import com.privoza.login.R
import com.privoza.login.SqLoginHttpUtil
import com.privoza.login.SqLoginManager
import com.privoza.login.base.IBindListener
import com.privoza.login.base.IUnBindListener
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.widget.BindLayout
import com.privoza.login.ui.widget.UidView

class AccountConnectFragment : Fragment(), ChildPage {
    private lateinit var scrollView: ScrollView
    private lateinit var bindViewContainer: LinearLayout
    private lateinit var uidView: UidView

    /**
     * Set only after the views are found and the first fetch has started, so onHiddenChanged
     * cannot reach the lateinit views before they exist.
     */
    private var isViewCreated = false

    /**
     * Row models in display order. State 1 means linkable, 0 means linked, and 3 means linked and
     * unlinkable. The list is filled once per onCreate, and later fetches only change the models
     * in place.
     */
    private val bindData by lazy {
        ArrayList<BindLayout.BindModel>()
    }

    override var pageController: PageController? = null

    private val selfAccountManager by lazy {
        SelfAccountManager()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindData.clear()
        bindData.addAll(createListFromConfig())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_account_connect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageController?.resetBackgroundColor()
        pageController?.setActionBarTitle(R.string.str_sy37_tab_connect)
        uidView = view.findViewById(R.id.uid_view)
        scrollView = view.findViewById(R.id.scroll_view)
        bindViewContainer = view.findViewById(R.id.bind_view_container)
        // When the rows are taller than the scroll viewport, the background goes on the scroll
        // view. Otherwise it goes on the container, so the background only wraps the rows.
        bindViewContainer.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (scrollView.measuredHeight < bindViewContainer.measuredHeight) {
                scrollView.setBackgroundResource(R.drawable.sy37_bindlist_bg)
                bindViewContainer.background = null
            } else {
                bindViewContainer.setBackgroundResource(R.drawable.sy37_bindlist_bg)
                scrollView.background = null
            }
        }
        // Rows must exist before initData, because handleBindData only redraws rows that are
        // already in the container.
        initBindView()
        initData()
        isViewCreated = true
    }

    private fun initBindView() {
        // Clears the container first so that rebuilding the rows does not add duplicates.
        bindViewContainer.removeAllViews()
        val clickListener = View.OnClickListener {
            (it.tag as? BindLayout.BindModel)?.let { data ->
                onBindLayoutClick(data)
            }
        }
        bindData.forEachIndexed { index, data ->
            val bindView = BindLayout(bindViewContainer.context)
            bindView.setData(data)
            // Hides the divider only on the last row. With three models, indexes 0 and 1 show it
            // and index 2 does not.
            bindView.setLineVisibility(index != bindData.size - 1)
            bindView.setOnBindButtonClickListener(clickListener)
            // The tag is the lookup key that the click listener, updateUnbindUI and handleBindData
            // all use to get back to the shared model.
            bindView.tag = data
            bindViewContainer.addView(bindView)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refetches every time the page is shown again, so links changed on other pages show up
        // here.
        if (!hidden && isViewCreated) {
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        // With no logged-in user, the uid view gets an empty string.
        val uid = UserInfoManager.getInstance().currentUser?.uid ?: ""
        uidView.set(uid)
    }

    fun initData() {
        // On success, each server entry whose type maps to a known LoginType becomes a linked
        // model (state 0), and entries of unknown type are dropped. On a request error, an empty
        // list is passed on, which leaves the existing states as they are but still redraws the
        // rows.
        selfAccountManager.getBindList(object :
            SqHttpCallback<SqLoginHttpUtil.BindListBean>() {
            override fun onSuccess(result: SqLoginHttpUtil.BindListBean?) {
                val newData = mutableListOf<BindLayout.BindModel>().apply {
                    result?.list?.forEach { second ->
                        val loginType = LoginType.get(second.type)
                        val nickName = second.nickname
                        if (LoginType.UNKNOWN != loginType) {
                            add(BindLayout.BindModel(loginType, nickName, 0))
                        }
                    }
                }
                handleBindData(newData)
            }

            override fun onSeverError(state: Int, msec: String?) {}
            override fun onRequestError(code: Int, message: String?, volleyError: VolleyError?) {
                handleBindData(emptyList())
            }
        })
    }

    private fun onBindLayoutClick(currentBind: BindLayout.BindModel) {
        // Fast repeat clicks are filtered by the type's name.
        if (PreventRepeatedClick.isFastDoubleClick(currentBind.type.name)) {
            return
        }
        // State 0 is a linked account that canThirdUnbind did not allow to be unlinked, so it
        // reaches the else branch and only logs.
        when (currentBind.state) {
            1 -> {
                bind(currentBind.type)
            }

            3 -> {
                unBind(currentBind.type)
            }

            else -> {
                SqLogUtil.d("${currentBind.type}账号不支持解绑")
            }
        }
    }


    private fun bind(loginType: LoginType) {
        SqLogUtil.d("【验证绑定】当前进行${loginType}绑定")
        // The standard account is linked on its own page. Every other type goes through
        // SqLoginManager with a listener.
        if (LoginType.STANDARD == loginType) {
            EventReporter.getInstance().reportBtnClick("account_bind_official")
            pageController?.goTo(BindOfficialAccountFragment())
        } else {
            EventReporter.getInstance()
                .reportBtnClick("account_bind_${loginType.lowerCase()}")
            val sqLoginListener: IBindListener = object : IBindListener {
                override fun onSuccess() {
                    SqLogUtil.i("【验证绑定】" + loginType + "绑定成功")
                    val str = SqResUtilEx.getStringById(R.string.sy37_bind_succ_tip)
                    val text = String.format(str, loginType.capitalize())
                    ToastView.show(activity, text)
                    refreshBindLayout()
                }

                override fun onFail(volleyError: SqError) {
                    SqLogUtil.e("【验证绑定】" + loginType + "绑定失败: " + volleyError)
                    val jsonMap = JsonMap()
                    jsonMap.put("type", loginType.lowerCase())
                    jsonMap.put("error", volleyError.toString())
                    // The failure is reported with its type and error text, packed as JSON, under
                    // the USER_BIND category.
                    BuglessAction.reportCatchException(
                        IllegalStateException(),
                        jsonMap.toString(),
                        BuglessActionType.USER_BIND
                    )
                    refreshBindLayout()
                    // The failure toast ends with the error code and the origin code in brackets,
                    // for example "[code/originCode]".
                    val text = SqResUtilEx.getStringById(R.string.sy37_bind_fail_tip) +
                            "[" + volleyError.code + "/" + volleyError.originCode + "]"
                    ToastView.show(activity, text)
                }
            }
            SqLoginManager.getInstance().bind(loginType, sqLoginListener)
        }
    }

    private fun unBind(loginType: LoginType) {
        // The standard account is never unlinked from here, even if its row were in state 3.
        if (LoginType.STANDARD == loginType) {
            SqLogUtil.e("自营账号不允许解绑")
            return
        }
        EventReporter.getInstance().reportBtnClick("account_unbundle_$loginType")
        goUnbind(loginType)
    }

    /**
     * Resets the matching row to linkable (state 1, no name) right away. Because the tag is the
     * model in bindData, this also resets the list, which a later merge would not do on its own:
     * types missing from the server list keep their old state.
     */
    internal fun updateUnbindUI(loginType: LoginType) {
        bindViewContainer.children.forEach {
            if (it is BindLayout) {
                val data = it.tag as? BindLayout.BindModel
                if (data != null && data.type == loginType) {
                    data.name = null
                    data.state = 1
                    it.setData(data)
                }
            }
        }
    }

    private fun goUnbind(loginType: LoginType) {
        TipDialog.showTipDialog(
            getActivity(),
            SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_title),
            SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_msg),
            SqResUtilEx.getStringById(R.string.str_sy37_cancel),
            SqResUtilEx.getStringById(R.string.str_sy37_confirm),
            object : TipDialog.TipButtonListener {
                override fun onSureButtonClick(dialogFragment: DialogFragment) {
                    // The dialog is closed before the request starts, so it does not stay on
                    // screen while the request runs.
                    dialogFragment.dismissAllowingStateLoss()
                    val sqLoginManager = SqLoginManager.getInstance()
                    sqLoginManager.unBind(loginType, object : IUnBindListener {
                        override fun onSuccess() {
                            ToastView.show(
                                activity,
                                SqResUtilEx.getStringById(R.string.str_sy37_bind_unbind_success)
                            )
                            // The row is updated locally first, and refreshBindLayout then
                            // confirms the new state with the server a second later.
                            updateUnbindUI(loginType)
                            refreshBindLayout()
                        }

                        override fun onFail(volleyError: SqError) {
                            val errorTips =
                                SqResUtilEx.getStringById(R.string.str_sy37_cancel)
                            // A cancelled request or a third-party error shows the cancel string.
                            // Any other failure shows the server's message.
                            if (SqLoginError.CANCEL == volleyError.code || SqLoginError.ERROR_THIRD == volleyError.code) {
                                ToastView.show(
                                    activity,
                                    errorTips
                                )
                            } else {
                                ToastView.show(activity, volleyError.msg)
                            }
                            refreshBindLayout()
                        }
                    })
                }

                override fun onCancel(dialogFragment: DialogFragment) {
                    SqLogUtil.w("点击取消")
                    dialogFragment.dismissAllowingStateLoss()
                }
            })
    }

    internal fun refreshBindLayout() {
        // Refetches on the UI thread after 1000 ms rather than at once.
        ThreadHelper.getInstance().postUiThreadDelayed({
            initData()
        }, 1000L)
    }

    fun handleBindData(data: List<BindLayout.BindModel>) {
        // Each model takes the name, reward and state of the server entry with the same type.
        // Models with no match keep what they had.
        if (data.isNotEmpty()) {
            bindData.forEach { model ->
                data.find { it.type == model.type }?.let {
                    model.name = it.name
                    model.reward = it.reward
                    model.state = it.state
                }
                SqLogUtil.d("账号绑定:${model.name} type:${model.type} state:${model.state}")
            }
        }

        // Linked non-standard rows are promoted from 0 to 3 only when unlinking is allowed. Each
        // merge writes state 0 back from the server entry, so this check runs again on every
        // refresh.
        val canThirdUnbind = canThirdUnbind(data)
        for (index in 0 until bindData.size) {
            if (bindData[index].state == 0 && bindData[index].type != LoginType.STANDARD) {
                if (canThirdUnbind) {
                    bindData[index].state = 3
                }
            }
        }

        SqLogUtil.i("【账号连携】" + bindData)
        // Rows are redrawn from their tags, which are the same models that were just updated.
        bindViewContainer.children.forEach {
            if (it is BindLayout) {
                val model = it.tag as? BindLayout.BindModel ?: return@forEach
                it.setData(model)
            }
        }
    }

    /**
     * 绑定列表中有自营账号时可解绑第三方账号；
     * 否则自营用户至少有1个已绑定账号、其它用户至少有2个已绑定账号才可解绑
     */
    private fun canThirdUnbind(data: List<BindLayout.BindModel>): Boolean {
        // Returns false when no user is logged in. With a standard entry in the server list it
        // returns true without counting. Otherwise it counts linked entries: a STANDARD user needs
        // at least 1, and a GUEST or any other user needs at least 2. For example, a guest with
        // one linked account gets false, so that row stays at state 0.
        val userInfo = UserInfoManager.getInstance().currentUser ?: return false
        val bindCount = data.count { it.state == 0 }
        var needUnBind: Boolean

        val standardBound = data.any { LoginType.STANDARD == it.type }
        if (standardBound) {
            return true
        }

        needUnBind = when (userInfo.type) {
            LoginType.STANDARD -> bindCount > 0
            LoginType.GUEST -> bindCount >= 2
            else -> bindCount >= 2
        }
        return needUnBind
    }

    private fun createListFromConfig(): List<BindLayout.BindModel> {
        val bindModelList = mutableListOf<BindLayout.BindModel>()
        val userInfo = UserInfoManager.getInstance().getCurrentUser()
        SqLogUtil.d("登录类型: $userInfo")
        val isSigleSelfAccount = userInfo is UserInfo.SelfUserInfo
        // The standard row is hidden for a SelfUserInfo user, and for a PgsUserInfo user whose
        // bindType is already STANDARD.
        val isHasOfficial = userInfo is UserInfo.PgsUserInfo && LoginType.STANDARD == userInfo.bindType

        val hideStandard = isSigleSelfAccount || isHasOfficial

        SqLoginManager.getLoginTypeList().forEach { loginType ->
            if (LoginType.STANDARD == loginType && hideStandard) {
                return@forEach
            }

            // Unknown and guest types never get a row.
            if (LoginType.UNKNOWN == loginType || LoginType.GUEST == loginType) {
                return@forEach
            }

            // Types with no UI resources in LoginUIResRepo are skipped, so every row can be drawn.
            LoginUIResRepo.getInstance().get(loginType) ?: return@forEach
            // Every row starts as linkable (state 1) with no name until the first fetch merges the
            // server data.
            bindModelList.add(
                BindLayout.BindModel(
                    loginType,
                    null, 1
                )
            )
        }
        return bindModelList
    }
}
