/*
 * A TextView that shows an account's bind status by swapping its background drawable, text and
 * text color. setState can be called from any thread: off the main thread it reposts itself to the
 * UI thread. Only STATE_UNBIND, STATE_BIND and STATE_ENABLE_UNBIND change the look; STATE_BINDING
 * or any other value leaves both the view and mState untouched. Only the three-argument
 * constructor applies a starting look. The others keep whatever text the XML gives until setState
 * is called.
 */
package com.privoza.login.ui.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.util.SqResUtilEx;
import com.privoza.login.R;

public class BindButton extends TextView {

    public static final int STATE_BIND = 0;
    public static final int STATE_UNBIND = 1;
    public static final int STATE_BINDING = 2;
    public static final int STATE_ENABLE_UNBIND = 3;

    /**
     * The value getState reports until a recognised state is applied.
     */
    private int mState = STATE_UNBIND;

    public BindButton(Context context) {
        super(context);
    }

    public BindButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BindButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mState = STATE_UNBIND;
        setState(mState);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Views must be updated on the main thread
        if(Looper.myLooper() != Looper.getMainLooper()){
            // The repost runs later, so getState called right after an off-thread setState still
            // returns the previous state.
            ThreadHelper.getInstance().postRunInUiThread(() -> setState(state));
            return;
        }

        if (state == STATE_UNBIND) {
            mState = state;
            setBackgroundResource(R.drawable.sy37_bg_bind_btn_state_unbind);
            setText(SqResUtilEx.getStringById(getContext(), R.string.sy37_bind_now));
            // Colors are ARGB ints with a full-opacity alpha byte.
            setTextColor(0xFFFE673A);
        } else if (state == STATE_BIND) {
            mState = state;
            setBackgroundResource(R.drawable.sy37_bg_bind_btn_state_bind);
            setText(SqResUtilEx.getStringById(getContext(), R.string.sy37_has_bind));
            setTextColor(0xFF999999);
        } else if (state == STATE_ENABLE_UNBIND) {
            mState = state;
            setBackgroundResource(R.drawable.sy37_bg_bind_btn_state_enable_unbind);
            setText(SqResUtilEx.getStringById(getContext(), R.string.str_sy37_bind_unbind));
            setTextColor(0xFF0093FB);
        }
    }
}
