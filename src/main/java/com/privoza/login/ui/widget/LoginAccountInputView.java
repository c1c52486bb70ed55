package com.privoza.login.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.widget.TextViewKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Account input field: a single-line EditText in a frame, so getText returns a CharSequence and the
 * frame can anchor the history popup. The hint comes from android:hint.
 */
public class LoginAccountInputView extends FrameLayout {

    protected final EditText mEdit;

    public LoginAccountInputView(Context context) {
        this(context, null);
    }

    public LoginAccountInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdit = new EditText(context);
        mEdit.setSingleLine(true);
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mEdit.setHint(a.getText(0));
        a.recycle();
        addView(mEdit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CharSequence getText() {
        return mEdit.getText();
    }

    public void setText(CharSequence text) {
        mEdit.setText(text);
    }

    public void doAfterTextChanged(Function1<? super Editable, Unit> action) {
        TextViewKt.doAfterTextChanged(mEdit, action);
    }

    /**
     * Focus lives on the inner EditText, so its changes are the ones reported.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        mEdit.setOnFocusChangeListener(l);
    }

    /**
     * Whether the typed text is restored when the page is recreated.
     */
    public void setEditSavedEnable(boolean enable) {
        mEdit.setSaveEnabled(enable);
    }
}
