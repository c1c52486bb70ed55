/*
 * Holds helpers for the login screens. The first builds the agreement text with clickable terms
 * and privacy links. The check functions validate account and password in a fixed order; each
 * returns true only when every rule passes, and it shows at most one toast on failure. The
 * showOtherDialogFragment helpers show another dialog from a fragment without throwing.
 */
package com.privoza.login.ui

import android.app.Activity
import android.app.DialogFragment
import android.app.Fragment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.cyrelia.common.exception.BuglessAction
import com.cyrelia.common.exception.BuglessActionType
import com.cyrelia.common.ui.dialog.BaseDialogFragment
import com.cyrelia.common.ui.widget.ToastView
import com.cyrelia.common.util.SqResUtilEx
import com.privoza.login.R
import com.privoza.login.self.RegRuleChecker

fun buildTermsAndPrivacyContent(
  onTermsClick: (() -> Unit)?,
  onPrivacyClick: (() -> Unit)?
): SpannableStringBuilder {
  // Read once and captured by both spans.
  val colorSkin = SqResUtilEx.getColorById(R.color.sy37_skin_main_color)
  return SpannableStringBuilder().apply {
    val termsStr = SqResUtilEx.getStringById(R.string.str_sy37_privacy_agreement_terms)
    val privacyStr = SqResUtilEx.getStringById(R.string.str_sy37_privacy_agreement_privacy)
    append(
      SqResUtilEx.getStringById(R.string.str_sy37_page_switch_tv_agreement)
        .format(termsStr, privacyStr)
    )
    // The formatted text must contain both strings. Otherwise indexOf gives -1 and setSpan rejects
    // the negative start; only the first occurrence is linked.
    val termsStart = indexOf(termsStr)
    val privacyStart = indexOf(privacyStr)
    setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        onTermsClick?.invoke()
      }

      // super applies the default link colour; it is then overridden with the skin colour and no
      // underline.
      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = colorSkin
      }
    }, termsStart, termsStart + termsStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

    setSpan(object : ClickableSpan() {
      override fun onClick(widget: View) {
        onPrivacyClick?.invoke()
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = colorSkin
      }
    }, privacyStart, privacyStart + privacyStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
  }
}

/**
 * When the overall username rule fails, the first matching reason picks the toast: length outside
 * 6 to 18, then spaces, then other characters. For example, "ab" shows the length tip; if no
 * reason matches, it returns false silently.
 */
fun checkAccount(activity: Activity, account: String?): Boolean {
  return if (account.isNullOrEmpty()) {
    ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_page_switch_et_account))
    false
  } else if (!RegRuleChecker.isUserNameValid(account)) {
    if (!RegRuleChecker.lengthCheck(account, 6, 18)) {
      ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_username_tip))
    } else if (RegRuleChecker.containSpace(account)) {
      ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_username_empty_tip))
    } else if (RegRuleChecker.isContainOtherCharacters(account)) {
      ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_username_invaild_tip))
    }
    false
  } else {
    true
  }
}

fun checkPwd(activity: Activity, pwd: String?): Boolean {
  return if (pwd.isNullOrEmpty()) {
    ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_page_switch_et_pwd))
    false
  } else if (!RegRuleChecker.isPwdValid(pwd)) {
    // Only these three reason strings show a toast; any other result still returns false without
    // one.
    when(RegRuleChecker.isPasswordInvalid(pwd)) {
      "single_type" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_pwd_tip))
      "contain_space" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_pwd_empty_tip))
      "invalid_characters" -> ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_pwd_invaild_tip))
    }
    false
  } else {
    true
  }
}

fun checkAccountAndPwd(activity: Activity, account: String?, pwd: String?): Boolean {
  // Both fields empty gets one combined toast instead of the account toast.
  return if (account.isNullOrEmpty() && pwd.isNullOrEmpty()) {
    ToastView.show(activity, SqResUtilEx.getStringById(R.string.str_sy37_page_switch_account_empty))
    false
  } else if (!checkAccount(activity, account)) {
    false
  } else if (!checkPwd(activity, pwd)) {
    false
  } else if (account?.lowercase() == pwd || account == pwd) {
    ToastView.show(activity, SqResUtilEx.getStringById(R.string.sy37_same_input_tip))
    false
  } else {
    true
  }
}

fun Fragment.showOtherDialogFragment(fragment: DialogFragment, tag: String?) {
  try {
    // Inside apply, fragmentManager resolves to the activity's manager, not this fragment's. The
    // call is skipped when there is no activity or it is finishing, and exceptions are reported
    // instead of thrown.
    activity?.takeUnless { it.isFinishing }?.apply {
      if (fragment is BaseDialogFragment) {
        fragment.showAllowingStateLoss(fragmentManager, tag)
      } else {
        fragment.show(fragmentManager, tag)
      }
    }
  } catch (e: Exception) {
    BuglessAction.reportCatchException(e, BuglessActionType.DEV_CATCH)
  }
}

fun Fragment.showOtherDialogFragment(fragment: DialogFragment) {
  // The dialog's class simple name is used as its tag.
  showOtherDialogFragment(fragment, fragment.javaClass.simpleName)
}
