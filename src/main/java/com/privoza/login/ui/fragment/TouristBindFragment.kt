/*
 * Prompts a guest to bind an account. One icon per login type is added to a horizontal layout, and
 * a tap either binds that platform through SqLoginManager or moves to the official-account bind
 * page. A continue-as-guest button is offered unless the guest limit type requires binding.
 * Continuing and a successful platform bind both call touristLoginListener and close the page
 * through pageController. The isInDialog flag from newInstance is only passed on to the official
 * bind page.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.sq.sdk.tool.util.SqLogUtil
import com.sq.tool.logger.SQLog
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.base.SqError
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.PreventRepeatedClick
import com.cyrelia.common.util.SqDensityUtil
import com.cyrelia.common.util.SqResUtilEx
import com.cyrelia.login.ui.LoginUIRes
import com.cyrelia.login.ui.LoginUIResRepo
import com.privoza.login.R
import com.privoza.login.SqLoginManager
import com.privoza.login.base.IBindListener
import com.privoza.login.base.PlatformConstants
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController

/**
 * 功能：游客绑定的提醒操作界面
 */
class TouristBindFragment : Fragment(), ChildPage, View.OnClickListener {
    companion object {
        private const val BUNDLE_KEY_IS_IN_DIALOG = "ARG_KEY_IS_IN_DIALOG"
        fun newInstance(isInDialog: Boolean = false): TouristBindFragment {
            val fragment = TouristBindFragment()
            val bundle = Bundle().apply {
                putBoolean(BUNDLE_KEY_IS_IN_DIALOG, isInDialog)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set by the caller. It is called on continue-as-guest and after a successful platform bind,
     * not on the official-account path.
     */
    var touristLoginListener: TouristLoginListener? = null
    override var pageController: PageController? = null
    private var isInDialog = false

    private lateinit var continueBtn: View //以游客身份继续
    private lateinit var thirdLayout: LinearLayout //第三方平台的绑定图标布局

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_tourist_binding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to false.
        isInDialog = arguments?.getBoolean(BUNDLE_KEY_IS_IN_DIALOG, false) ?: false

        continueBtn = view.findViewById(R.id.tourist_tv_continue)
        thirdLayout = view.findViewById(R.id.third_horizontal_layout)

        // GUEST_BINDING_REQUIRED hides the continue button, leaving binding as the way forward.
        if (PlatformConstants.PageConnect.GUEST_BINDING_REQUIRED == UserInfoManager.getInstance().guestLimitType) {
            continueBtn.visibility = View.GONE
        } else {
            continueBtn.visibility = View.VISIBLE
        }

        continueBtn.setOnClickListener { v ->
            if (PreventRepeatedClick.isFastDoubleClick(v.id)) {
                return@setOnClickListener
            }
            EventReporter.getInstance().reportBtnClick("remind_guest_login")
            val listener = touristLoginListener
            listener?.onSuccess()
            pageController?.close()
        }

        val typeList = SqLoginManager.getLoginTypeList()
        for (loginType in typeList) {
            val iconView = createIconView(view.context, loginType) ?: continue
            // The type is stored as the tag so the shared onClick can tell which icon was tapped.
            iconView.tag = loginType
            iconView.setOnClickListener(this)
            thirdLayout.addView(iconView)
        }
    }

    /**
     * 创建登录类型对应的Icon
     */
    private fun createIconView(context: Context, loginType: LoginType): ImageView? {
        val res: LoginUIRes? = LoginUIResRepo.getInstance().get(loginType)
        // A missing resource entry or icon id gives 0, and that type gets no icon.
        val iconId = res?.touristBindIcon ?: 0
        if (iconId <= 0) {
            SQLog.w("无" + loginType + "对应的ui资源, 不显示绑定按钮")
            return null
        }
        val imageView = ImageView(context)
        // 5 dp is used as padding on all sides and as left and right margin, so each 58 dp icon
        // takes 68 dp of row width.
        val margin = SqDensityUtil.dip2px(context, 5f)
        imageView.setPadding(margin, margin, margin, margin)
        imageView.setImageResource(iconId)
        val imageSize = SqDensityUtil.dip2px(context, 58f)
        val layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
        layoutParams.leftMargin = margin
        layoutParams.rightMargin = margin
        imageView.layoutParams = layoutParams
        return imageView
    }

    override fun onClick(v: View) {
        // Views without a LoginType tag are ignored. Repeat taps are debounced per type name, so
        // different icons do not block each other.
        val loginType = v.tag as? LoginType ?: return
        if (PreventRepeatedClick.isFastDoubleClick(loginType.name)) {
            return
        }
        if (LoginType.STANDARD == loginType) {
            onMgBindClick()
        } else {
            onBindClick(loginType)
        }
    }

    private fun onBindClick(loginType: LoginType) {
        EventReporter.getInstance().reportBtnClick("remind_bind_" + loginType.lowerCase())
        SqLoginManager.getInstance().bind(loginType, object : IBindListener {
            override fun onSuccess() {
                SqLogUtil.i("【验证绑定】" + loginType + "绑定成功")
                // Marks the guest as normal, so a later visit shows the continue button again.
                UserInfoManager.getInstance().guestLimitType = PlatformConstants.PageConnect.GUEST_BINDING_NORMAL
                val format = SqResUtilEx.getStringById(R.string.sy37_bind_succ_tip)
                // The tip string takes the capitalised type name as its format argument.
                val showText = String.format(format, loginType.capitalize())
                ToastView.show(activity, showText)
                touristLoginListener?.onSuccess()
                pageController?.close()
            }

            override fun onFail(error: SqError) {
                SqLogUtil.e("【验证绑定】" + loginType + "绑定失败: " + error)
                // On failure the page stays open and the toast appends "[code/originCode]".
                val limitMsg = SqResUtilEx.getStringById(R.string.sy37_bind_fail_tip) + "[" + error.code + "/" + error.originCode + "]"
                ToastView.show(activity, limitMsg)
            }
        })
    }

    private fun onMgBindClick() {
        EventReporter.getInstance().reportBtnClick("remind_bind_official")
        pageController?.goTo(BindOfficialAccountFragment.newInstance(isInDialog))
    }

    override fun onBackPressed(): Boolean {
        // Shows a tip and returns true without closing the page.
        ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_tourist_binding_tv_tips))
        return true
    }

    interface TouristLoginListener {
        fun onSuccess()
    }
}
