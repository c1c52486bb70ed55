/*
 * Toggles whether an EditText shows its text in plain form or masked as a password, then requests
 * a redraw and places the cursor at the end of the text.
 */
package com.privoza.login.ui.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * 按钮辅助类
 */
public class LoginBtnUtils {
    /**
     * 根据状态设置密码显示状态
     */
    public static void setPasswordShowState(EditText password, Boolean isShow) {
        // isShow is unboxed here, so passing null throws instead of choosing a state.
        if (isShow) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        password.postInvalidate();//setTransformationMethod  立即刷新
        // 光标移到末尾
        Editable editable = password.getText();
        // A collapsed selection at length(), for example 6 for six characters, leaves the cursor
        // after the last character.
        if (editable instanceof Spannable) {
            Selection.setSelection((Spannable) editable, editable.length());
        }
    }

}
