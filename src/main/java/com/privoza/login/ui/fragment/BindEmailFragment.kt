/*
 * Runs an email bind and unbind screen by switching among three presenter-owned panels: bind,
 * unbind, and unbind-code entry. The current email picks the panel: none means bind, any other
 * value means unbind. Presenter callbacks drive the moves between panels. Every email change goes
 * through setEmail so the fragment and both unbind presenters hold one value.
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
import com.privoza.login.ui.page.bindemail.BindEmailPresenter
import com.privoza.login.ui.page.bindemail.UnbindEmailCodePresenter
import com.privoza.login.ui.page.bindemail.UnbindEmailPresenter

class BindEmailFragment : Fragment(), ChildPage {

    override var pageController: PageController? = null

    private lateinit var bindPresenter: BindEmailPresenter
    private lateinit var unbindPresenter: UnbindEmailPresenter
    private lateinit var unbindCodePresenter: UnbindEmailCodePresenter

    private var email: String? = null

    /**
     * The only path for changing the email: it copies the value to both unbind presenters, then
     * redraws, so the panel shown and the presenters never disagree.
     */
    private fun setEmail(value: String?) {
        this.email = value
        unbindPresenter.email = value
        unbindCodePresenter.email = value
        updateUI()
    }

    companion object {
        private const val BUNDLE_KEY_EMAIL = "ARG_KEY_EMAIL"

        /**
         * The email travels in the arguments bundle and is read back in onViewCreated; null means
         * nothing is bound.
         */
        fun newInstance(email: String? = null): BindEmailFragment {
            val fragment = BindEmailFragment()

            val args = Bundle()
            args.putString(BUNDLE_KEY_EMAIL, email)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sy37_frag_layout_bind_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageController?.setBackgroundColor(Color.WHITE)
        pageController?.setActionBarTitle(R.string.sy37_page_more_bind_email)
        // Back from the code input step returns to the unbind step
        pageController?.setOnBackClickListener {
            // Returns true only after switching away from the code step, and false on the other
            // panels.
            if(unbindCodePresenter.visibility == View.VISIBLE) {
                showUnbind()
                true
            } else {
                false
            }
        }

        bindPresenter = BindEmailPresenter(this, view.findViewById(R.id.layout_bind_email))
        unbindPresenter = UnbindEmailPresenter(this, view.findViewById(R.id.layout_unbind_email))
        unbindCodePresenter = UnbindEmailCodePresenter(this, view.findViewById(R.id.layout_unbind_email_input_code))

        // A successful bind hands back the new email, so updateUI switches to the unbind panel.
        bindPresenter.bindSuccessListener = {
            setEmail(it)
        }
        // The flag reports whether sending the code worked; on false the unbind panel stays as it
        // is.
        unbindPresenter.sendCodeListener = {
            if (it) showUnbindCode()
        }
        // Clearing the email after unbinding sends the screen back to the bind panel.
        unbindCodePresenter.unBindListener = {
            setEmail(null)
        }

        // Must come after the presenters are assigned, because setEmail writes to the lateinit
        // presenters and would throw before they are set.
        setEmail(arguments?.getString(BUNDLE_KEY_EMAIL))
    }

    /**
     * Each show method leaves exactly one of the three panels visible.
     */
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
        // A null or empty email shows the bind panel; any other value shows the unbind panel, even
        // if the code step was open.
        if(email.isNullOrEmpty()) {
            showBind()
        } else {
            showUnbind()
        }
    }

    override fun onDestroy() {
        bindPresenter.destroy()
        unbindCodePresenter.destroy()
        super.onDestroy()
    }
}
