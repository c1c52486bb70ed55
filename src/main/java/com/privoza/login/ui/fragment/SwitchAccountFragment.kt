/*
 * Builds the account-switch page. One button per login type from SqLoginManager goes into a flow
 * container, and a tap either opens the standard login page or hands the type to SqLoginManager to
 * change account. On each resume it shows the current uid. For a guest user it also asks
 * SelfAccountManager for the bind list and warns once per page controller if nothing is bound. The
 * lateinit views are assigned in onViewCreated, which onResume relies on having run first.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.sq.diagnostic.assistant.DiagnosticAssistant
import com.sq.sdk.tool.util.SqLogUtil
import com.sqnetwork.voly.VolleyError
import com.cyrelia.common.base.LoginType
import com.cyrelia.common.net.sq.SqHttpCallback
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.dialog.SingleLineDialog
import com.cyrelia.common.user.UserInfo
import com.cyrelia.common.user.UserInfoManager
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.SqLoginHttpUtil
import com.privoza.login.SqLoginManager
import com.privoza.login.self.SelfAccountManager
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.showOtherDialogFragment
import com.privoza.login.ui.widget.FlowLayout
import com.privoza.login.ui.widget.LoginButton
import com.privoza.login.ui.widget.UidView

/**
 * 功能：账号切换界面
 */
class SwitchAccountFragment : Fragment(), ChildPage {
    companion object {
        /**
         * Kept in the companion so it outlives one fragment instance. It holds the hash code of
         * the page controller that already showed the guest warning, so a new instance under the
         * same controller skips it.
         */
        private var hasShowGuestInDialogHashCode: Int? = null
    }

    override var pageController: PageController? = null
    private lateinit var uidView: UidView
    private lateinit var btnContainer: FlowLayout
    /**
     * Uptime of the last accepted tap; taps rejected by the 500 ms check do not move it.
     */
    private var lastClickTime: Long = 0
    private var clickCount = 0

    private val selfAccountManager = SelfAccountManager()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.sy37_frag_layout_change_account, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageController?.resetBackgroundColor()
        pageController?.setActionBarTitle(R.string.str_sy37_change_account)
        uidView = view.findViewById(R.id.uid_view)
        btnContainer = view.findViewById(R.id.change_login_buttonLayout)
        initLoginLayout(view.context)
        initDiagnosticAssistant()
    }

    // Every fifth tap on the user icon (taps under 500ms apart are ignored) opens the diagnostic assistant
    private fun initDiagnosticAssistant() {
        uidView.findViewById<View>(R.id.uid_view_iv_user).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = SystemClock.uptimeMillis()
                // Measured from the last accepted tap. With taps at 0, 300 and 600 ms, the 0 and
                // 600 ms taps count, because the 300 ms tap returns before lastClickTime is
                // updated.
                if (curTime - lastClickTime < 500) {
                    return
                }
                lastClickTime = curTime
                clickCount++
                if (clickCount < 5) {
                    return
                }
                if (clickCount == 5) {
                    clickCount = 0
                }
                // The assistant is not shown over a finishing or destroyed activity, nor when it
                // failed to initialise.
                if (!activity.isFinishing && !activity.isDestroyed && DiagnosticAssistant.getInstance()
                        .isInitSuccess
                ) {
                    DiagnosticAssistant.show(activity)
                }
            }
        })
    }

    private fun onClickLogin(loginType: LoginType) {
        // STANDARD stays in this page flow by moving the controller to the login form. Any other
        // type goes straight to SqLoginManager, with an event name of "account_change_" plus its
        // lower-case name.
        if (LoginType.STANDARD == loginType) {
            EventReporter.getInstance().reportBtnClick("account_change_official")
            pageController?.goTo(LoginFragment.newInstance("account_change"))
        } else {
            EventReporter.getInstance().reportBtnClick("account_change_" + loginType.lowerCase())
            SqLoginManager.getInstance().changeAccount(loginType, null)
        }
    }

    private fun initLoginLayout(context: Context) {
        val loginTypeList = SqLoginManager.getLoginTypeList()
        val btnWidth =
            SqResUtilEx.getDimenById(context, R.dimen.sy37_switch_login_layout_btn_width)
        val btnHeight =
            SqResUtilEx.getDimenById(context, R.dimen.sy37_switch_login_layout_btn_height)
        // This single LayoutParams instance is passed to every button added below.
        val layoutParams = RelativeLayout.LayoutParams(btnWidth, btnHeight)
        layoutParams.addRule(RelativeLayout.END_OF)
        for (loginType in loginTypeList) {
            // Types that yield no button are skipped, so the container may hold fewer buttons than
            // the list has types.
            val button = createLoginButton(context, loginType) ?: continue
            btnContainer.addView(button, layoutParams)
            button.setOnClickListener {
                onClickLogin(
                    loginType
                )
            }
        }
    }

    private fun createLoginButton(context: Context, loginType: LoginType): LoginButton? {
        if (LoginType.UNKNOWN == loginType) {
            return null
        }
        val button = LoginButton(context)
        button.setBackgroundResource(R.drawable.sy37_selector_bg_login_btn)
        val textLeftPadding = R.dimen.sy37_switch_login_layout_text_left_padding
        val iconLeftPadding = R.dimen.sy37_switch_login_layout_icon_left_padding
        // Both padding values are dimen resource ids, not pixels. A false result from set drops
        // the button.
        if (!button.set(loginType, textLeftPadding, iconLeftPadding)) {
            return null
        }
        return button
    }

    override fun onResume() {
        super.onResume()
        val uid = UserInfoManager.getInstance().currentUser?.uid.orEmpty()
        uidView.set(uid)
        checkBindStateForGuest()
    }

    private fun checkBindStateForGuest() {
        // Once the warning has been shown under the current controller, later resumes make no
        // request.
        if (hasShowGuestInDialogHashCode != null && hasShowGuestInDialogHashCode == pageController?.hashCode()) {
            return
        }
        if (UserInfoManager.getInstance().currentUser !is UserInfo.GuestUserInfo) {
            return
        }
        selfAccountManager.getBindList(object : SqHttpCallback<SqLoginHttpUtil.BindListBean>() {
            override fun onSuccess(response: SqLoginHttpUtil.BindListBean) {
                val total = response.total
                val list = response.list
                // The warning appears only when the list is null or empty or the total is 0;
                // otherwise the guest counts as bound.
                if (!list.isNullOrEmpty() && total != 0) {
                    return
                }
                val dialog = SingleLineDialog.newInstance(SqResUtilEx.getStringById(R.string.sy37_tourist_binding_warn), SqResUtilEx.getStringById(R.string.sy37_tourist_bind_warn_text))
                // Both callbacks only dismiss and return true; neither stops the switch.
                dialog.setOnSureButtonClickListener(object : SingleLineDialog.SingleLineDialogCallback {
                    override fun onSureButtonClick(v: View): Boolean {
                        SqLogUtil.i("游客未绑定，确定切换账号")
                        dialog.dismissAllowingStateLoss()
                        return true
                    }

                    override fun onBackButtonClick(): Boolean {
                        SqLogUtil.i("游客未绑定，确定切换账号(系统返回键)")
                        dialog.dismissAllowingStateLoss()
                        return true
                    }
                })
                dialog.isCancelable = false
                // Recorded before showing, so the next resume under this controller skips the
                // request.
                hasShowGuestInDialogHashCode = pageController?.hashCode()
                showOtherDialogFragment(dialog)
            }

            // Errors show no dialog and leave the flag unset, so the check runs again on the next
            // resume.
            override fun onRequestError(code: Int, errorMsg: String, error: VolleyError) {
            }

            override fun onSeverError(state: Int, msg: String) {
            }
        })
    }
}
