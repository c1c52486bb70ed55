/*
 * A login button view that inflates a layout with a text label and an icon, and keeps their
 * content and start margins in fields. Callers either pass an icon id, a text and two dimension
 * resource ids directly, or pass a LoginType whose icon and text are looked up in LoginUIResRepo.
 * Both paths store the values and then rebuild the child views through updateUI.
 */
package com.privoza.login.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.tool.logger.SQLog;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.ui.LoginUIRes;
import com.cyrelia.login.ui.LoginUIResRepo;
import com.privoza.login.R;

/**
 * 自定义的登录按钮
 */
public class LoginButton extends FrameLayout {
    private final TextView mGpBtnText;
    private final ImageView mGpIconView;
    private String mText;
    private int mIconId;
    /**
     * Start margins in pixels; zero means the margin from the inflated layout is left as it is.
     */
    private float mTextLeftPadding;
    private float mIconLeftPadding;

    public LoginButton(@NonNull Context context) {
        this(context, null);
    }

    public LoginButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoginButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.sy37_widget_layout_login_btn, this, true);
        mGpBtnText = findViewById(R.id.sy37_btn_text);
        mGpIconView = findViewById(R.id.sy37_btn_icon);
        // No set call has run yet, so at this point the label gets a null text and the icon gets
        // id 0.
        updateUI();
    }

    public void set(int iconId, String text, @DimenRes int textPadding, @DimenRes int iconPadding) {
        this.mText = text;
        mIconId = iconId;
        mTextLeftPadding = SqResUtilEx.getDimenById(textPadding);
        // The two padding ids are resolved differently: the text padding through SqResUtilEx, the
        // icon padding through this view's own resources.
        mIconLeftPadding = getResources().getDimension(iconPadding);
        updateUI();
        invalidate();
    }

    public boolean set(LoginType loginType, @DimenRes int textPaddingRes, @DimenRes int iconPaddingRes) {
        // The repository may return null for a type, which is treated the same as missing icon or
        // text ids.
        LoginUIRes uiRes = LoginUIResRepo.getInstance().get(loginType);
        int icon = -1;
        int text = -1;
        if (uiRes != null) {
            icon = uiRes.loginIcon;
            text = uiRes.loginText;
        }

        // A missing entry, or one whose icon or text is -1, logs a warning and returns false
        // without changing the button.
        if (icon == -1 || text == -1) {
            SQLog.w("无" + loginType + "对应的ui资源, 登录按钮显示异常");
            return false;
        } else {
            set(icon, SqResUtilEx.getStringById(getContext(), text), textPaddingRes, iconPaddingRes);
            return true;
        }
    }

    private void updateUI() {
        mGpBtnText.setText(mText);
        if (mTextLeftPadding != 0) {
            // The cast requires the label's layout params to be FrameLayout.LayoutParams, and the
            // float margin is truncated, so 12.7 px becomes 12.
            FrameLayout.LayoutParams layoutParams = (LayoutParams) mGpBtnText.getLayoutParams();
            layoutParams.setMarginStart((int) mTextLeftPadding);
            mGpBtnText.setLayoutParams(layoutParams);
        }

        if (mIconLeftPadding != 0) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) mGpIconView.getLayoutParams();
            layoutParams.setMarginStart((int) mIconLeftPadding);
            mGpIconView.setLayoutParams(layoutParams);
        }

        mGpIconView.setImageResource(mIconId);
    }

    @NonNull
    @Override
    public String toString() {
        return "LoginButton(" + mText + ")";
    }
}
