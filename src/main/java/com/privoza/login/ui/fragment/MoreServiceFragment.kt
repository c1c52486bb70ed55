/*
 * Builds the account "more services" page shown inside a PageController and routes taps on its
 * rows. The inflated layout holds one row per MoreServiceType. findItemViewAndPut tags each row
 * with its type and hides it, then initItemLayout re-adds only the types that buildConfigs allows,
 * in that order. Every row click goes through one listener that reads the tag back, so viewTagId
 * must be set in onCreateView before onViewCreated runs. The phone and email rows first fetch the
 * bind list through requestSafetyBindStatus, which caches it in preferences, and navigate only
 * when the request succeeds.
 */
package com.privoza.login.ui.fragment

import android.app.Activity
import android.app.DialogFragment
import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.sq.sdk.tool.util.SpUtils
import com.sq.sdk.tool.util.SqLogUtil
import com.sqnetwork.voly.VolleyError
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.base.MoreServiceType
import com.cyrelia.common.data.bean.SqMoreServiceStyleBean
import com.cyrelia.common.data.bean.SqSwitchBean
import com.cyrelia.common.data.external.SqSdkCommonDataRam
import com.cyrelia.common.exception.BuglessAction
import com.cyrelia.common.exception.BuglessActionType
import com.cyrelia.common.net.UrlSqPlatform
import com.cyrelia.common.net.sq.SqHttpCallback
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.TipDialog
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.user.UserInfo
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.SqAgreementUtil
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.floatwindow.SqFloatManager
import com.sq.diagnostic.assistant.DiagnosticAssistant
import com.privoza.login.R
import com.privoza.login.SqLoginHttpUtil
import com.privoza.login.SqLoginManager
import com.privoza.login.base.PlatformConstants
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.activity.AccountDeleteWebActivity
import org.json.JSONObject

class MoreServiceFragment : Fragment(), ChildPage {
    /**
     * Key under which each row stores its MoreServiceType; View.setTag(int, Object) only accepts a
     * resource id as key, so a real id is reused and the default 0 must be replaced before any tag
     * is set.
     */
    private var viewTagId: Int = 0
    override var pageController: PageController? = null
    /**
     * Assigned in onViewCreated; reading it before the view exists would throw because it is
     * lateinit.
     */
    private lateinit var floatWindowSwitch: Switch
    /**
     * Rows found in the layout, keyed by type; initItemLayout can only show types that appear
     * here.
     */
    private val itemViewMap: MutableMap<MoreServiceType, View> = HashMap()
    /**
     * Last counted tap time and count of counted taps for eggListener; they persist across taps
     * for the fragment's lifetime.
     */
    private var lastClickTime: Long = 0
    private var clickCount: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.sy37_frag_layout_more_service, container, false)
        // Set here so the key is ready when onViewCreated tags the rows.
        this.viewTagId = R.id.change_pwd
        return rootView
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // A recreated view must not keep rows from an earlier layout, which initItemLayout could
        // otherwise try to re-add.
        itemViewMap.clear()

        // 设置 actionBar
        pageController?.setBackgroundColor(Color.WHITE)
        pageController?.setActionBarTitle(R.string.str_sy37_tab_more_service)

        val textVersion = rootView.findViewById<TextView>(R.id.txt_version)
        val info = SqSdkCommonDataRam.getInstance().sqInfo
        // If sqInfo is null the label reads "Vnull".
        textVersion.text = "V" + info?.sdkVersion

        // 关闭悬浮球
        floatWindowSwitch = rootView.findViewById(R.id.switch_float_window)
        // The state is set before the listener is attached, so this initial value does not toast,
        // report or write back to SqFloatManager.
        floatWindowSwitch.isChecked = SqFloatManager.getInstance().settingSwitch
        floatWindowSwitch.setOnCheckedChangeListener { _, isChecked ->
            ToastView.show(
                activity,
                SqResUtilEx.getStringById(R.string.str_sy37_switch_float_window_success)
            )

            /*上报关闭/开启悬浮球*/
            val hashMap = HashMap<String, Any>(1)
            hashMap["result"] = isChecked

            EventReporter.getInstance().reportBtnClick("account_service_ball_select", hashMap)

            // The new state is stored only after the toast and report, and every toggle is
            // reported with its result.
            SqFloatManager.getInstance().settingSwitch = isChecked
        }

        // 更改绑定事件的监听
        findItemViewAndPut(rootView, R.id.change_pwd, MoreServiceType.RESET_PWD)
        // Rows are collected and hidden first; initItemLayout then decides which become visible
        // and in what order.
        findItemViewAndPut(rootView, R.id.bind_phone, MoreServiceType.BIND_PHONE)
        findItemViewAndPut(rootView, R.id.bind_email, MoreServiceType.BIND_EMAIL)
        findItemViewAndPut(rootView, R.id.account_delete, MoreServiceType.CLOSE_ACCOUNT)
        findItemViewAndPut(rootView, R.id.choose_privacy, MoreServiceType.TERMS)
        findItemViewAndPut(rootView, R.id.float_window, MoreServiceType.FLOAT_WINDOW)
        findItemViewAndPut(rootView, R.id.sdk_version, MoreServiceType.VERSION)

        // 重新布局item
        initItemLayout(rootView)
    }

    private fun initItemLayout(
        rootView: View
    ) {
        // Rows missing from the config stay detached and invisible. addView throws if a child
        // still has a parent, so this depends on the rows having been children of item_container,
        // which removeAllViews detaches.
        val container: LinearLayout = rootView.findViewById(R.id.item_container)
        val configTypes = buildConfigs()
        SqLogUtil.d("更多服务: $configTypes")
        container.removeAllViews()
        for (i in configTypes.indices) {
            val configType = configTypes[i]
            // A null or unmapped type yields no row and is only logged.
            val it: View? = itemViewMap[configType]
            if (it != null) {
                it.visibility = View.VISIBLE
                container.addView(it)
            } else {
                SqLogUtil.w("更多服务不支持类型$configType")
            }
        }
    }

    private fun buildConfigs(): MutableList<MoreServiceType?> {
        // Copying into a new ArrayList lets the removals below leave the shared style list
        // unchanged. Example: [BIND_PHONE, RESET_PWD, TERMS], standard login disabled, server
        // float switch on, gives [BIND_PHONE, TERMS, FLOAT_WINDOW, VERSION].
        val configTypes: MutableList<MoreServiceType?> =
            ArrayList(SqMoreServiceStyleBean.getMoreServiceTypeList())
        val userInfo = UserInfoManager.getInstance().currentUser
        SqLogUtil.d("登录类型: $userInfo")

        if (!SqLoginManager.isStandardEnabled()) {
            // remove drops only the first matching entry.
            configTypes.remove(MoreServiceType.RESET_PWD)
        }

        if (!SqSwitchBean.getInstance().isAccountDeleteEnable) {
            configTypes.remove(MoreServiceType.CLOSE_ACCOUNT)
        }

        if (SqFloatManager.getInstance().isServerSwitch) {
            // FLOAT_WINDOW and VERSION are appended, so they come after the configured types;
            // VERSION is added in every case.
            configTypes.add(MoreServiceType.FLOAT_WINDOW)
        }

        configTypes.add(MoreServiceType.VERSION)

        return configTypes
    }

    private fun findItemViewAndPut(
        rootView: View,
        viewId: Int,
        type: MoreServiceType,
    ) {
        // A missing id leaves the type out of itemViewMap, so initItemLayout later logs it as
        // unsupported.
        val view: View? = rootView.findViewById(viewId)
        if (view != null) {
            view.setOnClickListener(mItemViewOnClickListener)
            view.setTag(viewTagId, type)
            itemViewMap[type] = view
            // Hidden until initItemLayout decides the row belongs in the config.
            view.visibility = View.INVISIBLE
        } else {
            SqLogUtil.e("找不到更多服务" + type + "对应的view")
        }
    }

    private val mItemViewOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val obj = v.getTag(viewTagId)
        // Views without a MoreServiceType tag are ignored.
        val type: MoreServiceType? = obj as? MoreServiceType
        if (type == null) {
            return@OnClickListener
        }
        when (type) {
            MoreServiceType.RESET_PWD -> {
                /* 上报绑定、修改密码按钮*/
                EventReporter.getInstance().reportBtnClick("account_service_pwd_reset")

                // The password page opens for self users, for PGS users bound to STANDARD, or when
                // a STANDARD binding is on record; anyone else is offered to bind an official
                // account first.
                val userType = UserInfoManager.getInstance().currentUser
                if (userType is UserInfo.SelfUserInfo) {
                    pageController?.goTo(MoreResetPwdFragment())
                } else if (userType is UserInfo.PgsUserInfo
                    && userType.bindType == LoginType.STANDARD
                ) {
                    pageController?.goTo(MoreResetPwdFragment())
                } else if (UserInfoManager.getInstance()
                        .hasBound(LoginType.STANDARD)
                ) {
                    pageController?.goTo(MoreResetPwdFragment())
                } else {
                    // 弹出去绑定官方账号的提示
                    val title =
                        SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_title)
                    val msg = SqResUtilEx.getStringById(
                        R.string.sy37_page_more_change_pwd_bind_tips
                    )
                    val cancelBtnTxt = SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_cancel)
                    val confirmBtnTxt = SqResUtilEx.getStringById(
                        R.string.sy37_page_more_change_pwd_bind_now
                    )
                    // Confirm dismisses the dialog and opens BindOfficialAccountFragment; cancel
                    // only dismisses it.
                    TipDialog.showTipDialog(activity, title, msg, cancelBtnTxt,
                        confirmBtnTxt, object : TipDialog.TipButtonListener {
                            override fun onSureButtonClick(dialogFragment: DialogFragment) {
                                dialogFragment.dismissAllowingStateLoss()
                                pageController?.goTo(BindOfficialAccountFragment())
                            }

                            override fun onCancel(dialogFragment: DialogFragment) {
                                dialogFragment.dismissAllowingStateLoss()
                            }
                        })
                }
            }

            MoreServiceType.BIND_PHONE -> {
                /* 上报绑定手机按钮*/
                EventReporter.getInstance().reportBtnClick("account_service_bind_sms")
                // Navigation waits for the bind-list request. BOUND with a non-empty bind message
                // opens the page with that message, any other result opens it empty, and a failed
                // request navigates nowhere.
                requestSafetyBindStatus(PlatformConstants.SafetyBind.BINDTYPE_PHONE,
                    object : (Int, String?) -> Unit {
                        override fun invoke(status: Int, msg: String?) {
                            if (status == PlatformConstants.SafetyBind.BOUND && !msg.isNullOrEmpty()) {
                                pageController?.goTo(BindPhoneFragment.newInstance(msg))
                            } else {
                                pageController?.goTo(BindPhoneFragment.newInstance(null))
                            }
                        }
                    })
            }

            MoreServiceType.BIND_EMAIL -> {
                /* 上报绑定邮箱按钮*/
                EventReporter.getInstance().reportBtnClick("account_service_bind_email")
                // Same flow as the phone row, with the email bind type and page.
                requestSafetyBindStatus(PlatformConstants.SafetyBind.BINDTYPE_EMAIL,
                    object : (Int, String?) -> Unit {
                        override fun invoke(status: Int, msg: String?) {
                            if (status == PlatformConstants.SafetyBind.BOUND && !msg.isNullOrEmpty()) {
                                pageController?.goTo(BindEmailFragment.newInstance(msg))
                            } else {
                                pageController?.goTo(BindEmailFragment.newInstance())
                            }
                        }
                    })
            }

            MoreServiceType.TERMS -> {
                /* 上报隐私条款按钮*/
                EventReporter.getInstance().reportBtnClick("account_service_agreement")
                SqAgreementUtil.onAgreementClick(
                    UrlSqPlatform.SEA_TERMSOFSERVICE,
                    SqAgreementUtil.SHOW_IN_BOTTOM, activity
                )
            }

            MoreServiceType.CLOSE_ACCOUNT -> {
                SqLogUtil.e("点击账号管理中更多服务的账号删除")
                /* 上报账号注销按钮*/
                EventReporter.getInstance().reportBtnClick("account_service_withdraw")
                // The callback logs the user out and closes the whole page controller once
                // deletion finishes.
                AccountDeleteWebActivity.open(
                    activity,
                    UrlSqPlatform.URL_ACCOUNT_DELETE
                ) {
                    SqLogUtil.i("【deleteAccount】注销完成, 退出登录")
                    // 退出登录
                    UserInfoManager.getInstance().logout()
                    pageController?.close()
                }
            }

            MoreServiceType.VERSION -> {
                // The version row has no action of its own; its taps feed the hidden diagnostic
                // trigger. FLOAT_WINDOW falls into the empty branch because its switch handles
                // input.
                eggListener.onClick(v)
            }

            else -> {}
        }
    }

    /**
     * Counts taps at least 500 ms apart and opens the diagnostic tool on every fifth counted tap.
     * Example: taps at 0, 600, 1200, 1800 and 2400 ms count 1 to 5 and show it. A tap at 300 ms is
     * dropped and does not move lastClickTime.
     */
    private val eggListener: View.OnClickListener = View.OnClickListener { view ->
        val now: Long = SystemClock.uptimeMillis()
        if (now - lastClickTime < 500) {
            return@OnClickListener
        }
        lastClickTime = now
        clickCount++
        if (clickCount < 5) {
            return@OnClickListener
        }
        if (clickCount == 5) {
            // The count resets whenever the fifth tap lands, even if the checks below then stop
            // the tool from showing.
            clickCount = 0
        }
        val activity: Activity? = activity
        // Prevents showing the tool on an activity that is detached, finishing or already
        // destroyed.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return@OnClickListener
        }
        if (!DiagnosticAssistant.getInstance().isInitSuccess) {
            return@OnClickListener
        }
        DiagnosticAssistant.show(activity)
    }

    /**
     * 检查账号绑定信息
     *
     * @param bindType 绑定类型
     * @param block 回调绑定状态与账号绑定信息
     */
    private fun requestSafetyBindStatus(bindType: Int, block: (Int, String?) -> Unit) {
        // Fetches the full bind list and caches the message and status of every phone, email and
        // UUID entry in "sq_prefs_sea". Only the entry matching bindType decides what is passed to
        // block; with none it passes UNBOUND and null.
        SqLoginHttpUtil.getSafetyBindList(object : SqHttpCallback<JSONObject>() {
            override fun onSuccess(data: JSONObject) {
                try {
                    var result = PlatformConstants.SafetyBind.UNBOUND
                    var msg: String? = null

                    //获取所有绑定信息
                    val dataAry = data.optJSONArray(PlatformConstants.SafetyBind.BIND_LIST_KEY)
                    if (dataAry != null) {
                        // 根据绑定类型从绑定信息列表中获取绑定结果
                        for (i in 0 until dataAry.length()) {
                            // getJSONObject, getInt and getString throw on missing or mistyped
                            // fields, so one malformed entry aborts the loop. block is then never
                            // called, and entries before it are already cached.
                            val obj: JSONObject = dataAry.getJSONObject(i)
                            val type: Int = obj.getInt(PlatformConstants.SafetyBind.BIND_TYPE)
                            val str: String = obj.getString(PlatformConstants.SafetyBind.BIND_MSG)
                            val status: Int = obj.getInt(PlatformConstants.SafetyBind.BIND_STATUS)
                            when (type) {
                                PlatformConstants.SafetyBind.BINDTYPE_PHONE -> {
                                    SpUtils.getInstance().putString(
                                        "sq_prefs_sea",
                                        PlatformConstants.SafetyBind.BIND_PHONE_MSG,
                                        str
                                    )
                                    SpUtils.getInstance().putInt(
                                        "sq_prefs_sea",
                                        PlatformConstants.SafetyBind.BIND_PHONE_STATUS,
                                        status
                                    )
                                }

                                PlatformConstants.SafetyBind.BINDTYPE_EMAIL -> {
                                    SpUtils.getInstance().putString(
                                        "sq_prefs_sea",
                                        PlatformConstants.SafetyBind.BIND_EMAIL_MSG,
                                        str
                                    )
                                    SpUtils.getInstance().putInt(
                                        "sq_prefs_sea",
                                        PlatformConstants.SafetyBind.BIND_EMAIL_STATUS,
                                        status
                                    )
                                }

                                PlatformConstants.SafetyBind.BINDTYPE_UUID -> {
                                    SpUtils.getInstance().putString(
                                        "sq_prefs_sea",
                                        PlatformConstants.SafetyBind.BIND_UUID_MSG,
                                        str
                                    )
                                    SpUtils.getInstance().putInt(
                                        "sq_prefs_sea",
                                        PlatformConstants.SafetyBind.BIND_UUID_STATUS,
                                        status
                                    )
                                }

                                else -> {}
                            }
                            // If several entries share bindType, the last one wins.
                            if (bindType == type) {
                                result = status
                                msg = str
                            }
                        }
                    }
                    // The call sits inside the try, so an exception thrown by block is also
                    // caught, toasted and reported as a bind-list parsing failure.
                    block.invoke(result, msg)
                } catch (e: Exception) {
                    SqLogUtil.e("【验证绑定】获取账号绑定信息，解析异常", e)
                    ToastView.show(activity, e.message)
                    BuglessAction.reportCatchException(
                        e, data.toString(),
                        BuglessActionType.SAFETY_BIND_LIST
                    )
                }
            }

            // The server rejected the request: only a toast is shown and block is not called.
            override fun onSeverError(code: Int, message: String) {
                SqLogUtil.e("【验证绑定】获取账号绑定信息，请求异常：$message")
                ToastView.show(activity, message)
            }

            // The request failed to complete: the Volley error is reported before the toast, and
            // block is not called.
            override fun onRequestError(code: Int, message: String, error: VolleyError) {
                SqLogUtil.e("【验证绑定】获取账号绑定信息，请求失败：$message")
                BuglessAction.reportCatchException(
                    error, message,
                    BuglessActionType.SAFETY_BIND_LIST
                )
                ToastView.show(activity, message)
            }
        })
    }

}
