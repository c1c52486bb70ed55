/*
 * Builds a toast-style panel by inflating a given layout resource and filling its tv_msg text from
 * a list of text pieces, each piece able to carry its own CharacterStyle. The Builder collects the
 * settings, and build() passes them to the eight-argument constructor, which does all inflation,
 * styling and click wiring. setContent and setHasLogin depend on fields that only that constructor
 * assigns, so views made by the other constructors cannot use them. Tapping the tv_account_change
 * button calls the AccountChangeListener and then clears the inflated layout's children.
 */
package com.privoza.login.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoza.login.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoLoginToastView extends RelativeLayout {
    private boolean isToastViewFinished = false;
    protected ViewGroup toastView;
    protected AccountChangeListener mOnChangeListener;
    private TextView mAccountChangeBtn;
    Context mContext;
    private TextView tvMsg;

    public static class Builder {
        private Context mContext;
        private int mBackgroundColor;
        private List<String> mTextList;
        /**
         * Maps a piece's index in mTextList to the style applied to exactly that piece's
         * characters.
         */
        private Map<Integer, CharacterStyle> mSpannable;
        private int mGravity = Gravity.CENTER;
        /**
         * A RelativeLayout rule constant, applied with addRule to the inflated layout when it is
         * placed inside this view.
         */
        private int mVerb;
        private int mLayoutRes;
        private boolean mIsLoginSucc;

        public Builder(Context context) {
            mContext = context;
            mTextList = new ArrayList<>();
            mSpannable = new HashMap<>();
        }

        public Builder setLayout(int layoutRes) {
            mLayoutRes = layoutRes;
            return this;
        }

        public int getVerb() {
            return mVerb;
        }

        public Builder setVerb(int verb) {
            mVerb = verb;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * A background color of 0 means no background: the constructor only applies its drawable
         * when the value is nonzero.
         */
        public Builder removeBackgroundColor() {
            mBackgroundColor = 0;
            return this;
        }

        /**
         * Clears the list first, so this replaces all earlier text with a single piece. mSpannable
         * is not cleared, so any style stored at index 0 still applies to the new piece.
         */
        public Builder addText(String text) {
            mTextList.clear();
            mTextList.add(text);
            return this;
        }

        /**
         * The style is keyed by the new piece's index. For example, addText("a") followed by
         * addText("bc", s) stores s under index 1.
         */
        public Builder addText(String text, CharacterStyle c) {
            mTextList.add(text);
            mSpannable.put(mTextList.size() - 1, c);
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setIsLoginSucc(boolean isLoginSucc) {
            this.mIsLoginSucc = isLoginSucc;
            return this;
        }

        /**
         * Each call creates a new view from the same list and map instances. The view reads them
         * only while it is being constructed.
         */
        public AutoLoginToastView build() {
            return new AutoLoginToastView(mContext, mBackgroundColor, mTextList, mSpannable, mGravity, mVerb, mLayoutRes, mIsLoginSucc);
        }
    }

    public interface AccountChangeListener {
        void onAccountChange();
    }

    public AutoLoginToastView(Context context) {
        super(context);
        setClickable(true);
    }

    public AutoLoginToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLoginToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoLoginToastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnChangeListener(AccountChangeListener onaccountChangeListener) {
        this.mOnChangeListener = onaccountChangeListener;
    }

    /**
     * The layout is inflated with no parent, so its root layout params are ignored. It is given
     * WRAP_CONTENT params plus the verb rule below.
     */
    public AutoLoginToastView(Context context, int backgroundColor, List<String> textList, Map<Integer, CharacterStyle> spannable, int gravity, int verb, int layout, boolean isLoginSucc) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.toastView = (ViewGroup) inflater.inflate(layout, null, false);
        tvMsg = toastView.findViewById(R.id.tv_msg);
        // Any nonzero color swaps in one fixed drawable; the color value itself is never applied.
        if (backgroundColor != 0) {
            toastView.setBackgroundResource(R.drawable.sy37_toast_fullscreen_bg);
        }
        mAccountChangeBtn = toastView.findViewById(R.id.tv_account_change);
        // After a successful login the change button is hidden. The null check covers layouts that
        // have no such button.
        if (isLoginSucc && mAccountChangeBtn != null) {
            mAccountChangeBtn.setVisibility(GONE);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String text : textList) {
            stringBuilder.append(text);
        }
        // Spans use running offsets into the joined string. For pieces "Hi " and "Bob" with a
        // style at index 1, the span covers 3 to 6.
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        int sum = 0;
        for (int i = 0; i < textList.size(); i++) {
            int length = textList.get(i).length();
            if (spannable.get(i) != null) {
                spannableString.setSpan(spannable.get(i), sum, sum + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sum += length;
        }
        tvMsg.setText(spannableString);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(verb);
        // The gravity positions the inflated layout within this view; for example, Builder's
        // default CENTER centers it.
        setGravity(gravity);
        addView(toastView, layoutParams);
        if (mAccountChangeBtn != null) {
            mAccountChangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check here, so setOnChangeListener must be called before the button
                    // can be tapped.
                    mOnChangeListener.onAccountChange();
                    // This empties the inflated layout, while the layout itself stays attached to
                    // this view.
                    toastView.removeAllViews();
                }
            });
        }
    }

    public void setContent(String data) {
        tvMsg.setText(data);
    }

    /**
     * Needs mAccountChangeBtn, which is set only by the Builder constructor and only when the
     * layout has tv_account_change.
     */
    public void setHasLogin(boolean hasLogin){
        if (hasLogin){
            mAccountChangeBtn.setVisibility(GONE);
        } else {
            mAccountChangeBtn.setVisibility(VISIBLE);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }
}
