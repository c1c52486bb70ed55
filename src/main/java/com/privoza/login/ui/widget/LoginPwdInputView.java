/*
 * Account field whose inner EditText is switched to masked password input after the parent
 * constructor builds it. setPwdDisplay hands the show or hide choice to
 * LoginBtnUtils.setPasswordShowState.
 */
package com.privoza.login.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Password input field, hidden by default.
 */
public class LoginPwdInputView extends LoginAccountInputView {

    public LoginPwdInputView(Context context) {
        this(context, null);
    }

    public LoginPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setPwdDisplay(boolean show) {
        LoginBtnUtils.setPasswordShowState(mEdit, show);
    }
}
