/*
 * Hosts three presenters, each over one section of a single layout (bind, unbind, and unbind code
 * entry), and keeps exactly one section visible. The phone number decides which section shows. It
 * is first read from the arguments in onViewCreated, and later changed by presenter callbacks. Its
 * setter pushes the value into both unbind presenters and then picks the section again. The
 * presenters must exist before the number is first assigned.
 */
package com.privoza.login.ui.fragment

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privoza.login.R
import com.privoza.login.ui.ChildPage
import com.privoza.login.ui.PageController
import com.privoza.login.ui.page.bindphone.BindPhonePresenter
import com.privoza.login.ui.page.bindphone.UnbindPhoneCodePresenter
import com.privoza.login.ui.page.bindphone.UnbindPhonePresenter

class BindPhoneFragment : Fragment(), ChildPage {
    companion object {
        private const val BUNDLE_KEY_PHONE_NUMBER = "ARG_KEY_PHONE_NUMBER"

        /**
         * The number travels in the arguments bundle, and onViewCreated reads it back. A null or
         * empty value opens the bind section.
         */
        fun newInstance(phoneNum: String?): BindPhoneFragment {
            return BindPhoneFragment().apply {
                val bundle = Bundle()
                bundle.putString(BUNDLE_KEY_PHONE_NUMBER, phoneNum)
                this.arguments = bundle
            }
        }
    }

    private lateinit var bindPresenter: BindPhonePresenter
    private lateinit var unbindPresenter: UnbindPhonePresenter
    private lateinit var unbindCodePresenter: UnbindPhoneCodePresenter
    /**
     * The setter writes to lateinit presenters, so any assignment before onViewCreated creates
     * them would throw. The null initializer does not run the setter.
     */
    private var phoneNumber: String? = null
        set(value) {
            field = value
            unbindPresenter.phoneNumber = value
            unbindCodePresenter.phoneNumber = value

            updateUI()
        }

    override var pageController: PageController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_bind_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageController?.apply {
            setBackgroundColor(Color.WHITE)
            setActionBarTitle(R.string.str_sy37_bind_sms)
            // While code entry is visible, back goes to the unbind section and returns true.
            // Otherwise it returns false.
            setOnBackClickListener {
                if (unbindCodePresenter.visibility == View.VISIBLE) {
                    showUnbind()
                    true
                } else {
                    false
                }
            }
        }

        bindPresenter = BindPhonePresenter(this, view.findViewById(R.id.layout_bind_phone))
        unbindPresenter = UnbindPhonePresenter(this, view.findViewById(R.id.layout_unbind_phone))
        unbindCodePresenter = UnbindPhoneCodePresenter(this,
                view.findViewById(R.id.layout_unbind_phone_input_code))

        // A successful bind stores the number, which switches to the unbind section. A completed
        // unbind clears the number, which switches back to bind.
        bindPresenter.bindSuccessListener = { phoneNumber = it }
        // Code entry opens only when the callback reports true. On false, the unbind section stays
        // shown.
        unbindPresenter.sendCodeListener = { if (it) showUnbindCode() }
        unbindCodePresenter.unBindListener = { phoneNumber = null }

        // 如果是解绑模式下，需要将手机号码更新下
        val arg = arguments
        val initPhoneNum: String? = arg?.getString(BUNDLE_KEY_PHONE_NUMBER)
        // This must come after the presenters are created, because the setter calls them. The
        // assignment also chooses the first visible section.
        phoneNumber = initPhoneNum
    }

    private fun showBind() {
        unbindPresenter.visibility = View.GONE
        unbindCodePresenter.visibility = View.GONE
        bindPresenter.visibility = View.VISIBLE
    }

    private fun showUnbind() {
        unbindPresenter.visibility = View.VISIBLE
        unbindCodePresenter.visibility = View.GONE
        bindPresenter.visibility = View.GONE
    }

    private fun showUnbindCode() {
        unbindPresenter.visibility = View.GONE
        unbindCodePresenter.visibility = View.VISIBLE
        bindPresenter.visibility = View.GONE
    }

    private fun updateUI() {
        // Both null and "" count as unbound and show the bind section.
        if (!phoneNumber.isNullOrEmpty()) {
            showUnbind()
        } else {
            showBind()
        }
    }

    override fun onDestroy() {
        bindPresenter.destroy()
        unbindCodePresenter.destroy()
        super.onDestroy()
    }
}
