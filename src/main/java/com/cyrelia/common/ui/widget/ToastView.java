/*
 * Shows short text messages as a centred view added straight to an activity's window. The static
 * show methods take the current activity, reject a null or finishing one, and repost themselves to
 * the main thread when called elsewhere. A Builder then joins its text pieces into one styled
 * string, inflates the toast layout and adds it as an application window. That window is removed
 * on the first touch-down or, for timed messages, after the delay; showPersistently sets no timer,
 * so its message stays until touched.
 */
package com.cyrelia.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.R;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Toast工具类
 */
public class ToastView {
    public static void show(String msg) {
        // Uses whatever activity SqAtyRef holds; if there is none, the null check below logs and
        // drops the message.
        show(SqAtyRef.getInstance().getActivity(), msg);
    }

    public static void show(Activity activity, String msg) {
        // Timed message, removed after 3000 ms unless a touch removes it first.
        show(activity, msg,3000, true);
    }
    public static void showPersistently(String msg) {
        showPersistently(SqAtyRef.getInstance().getActivity(), msg);
    }
    public static void showPersistently(Activity activity, String msg) {
        // The 3000 passed on has no effect because isExistTime is false, so the message stays
        // until touched.
        if(Looper.getMainLooper() == Looper.myLooper()){
            show(activity, msg,3000, false);
        }else{
            ThreadHelper.getInstance().postRunInUiThread(() -> {
                showPersistently(activity, msg);
            });
        }
    }
    public static void show(Activity activity, String msg,final int duration, final boolean isExistTime) {
        if (activity == null) {
            SqLogUtil.e("ToastView#show, context=null!");
            return;
        }
        if (activity.isFinishing()) {
            SqLogUtil.e("ToastView#show, activity finishing!");
            return;
        }
        // Off the main thread, the same call is reposted to the UI thread, where the null and
        // finishing checks run again before the view is built.
        if(Looper.getMainLooper() == Looper.myLooper()){
            ToastView.Builder builder = new ToastView.Builder(activity);
            //明确居中显示
            builder.addText(msg).setGravity(Gravity.CENTER);
            builder.show(activity,duration,isExistTime);
        }else{
            ThreadHelper.getInstance().postRunInUiThread(() -> {
                show(activity, msg,duration, isExistTime);
            });
        }
    }

    public static class Builder {
        private Context mContext;
        private List<String> mTextList;
        private Map<Integer,CharacterStyle> mSpannable;
        private int mBackgroundColor;
        private int mGravity = Gravity.CENTER;

        private WindowManager mWindowManager;
        private View mAddedView;
        private boolean isToastViewFinished = false;

        /**
         * The window manager from SQContextWrapper's activity serves only the plain show();
         * show(Activity, ...) replaces it with the given activity's manager. A ClassCastException
         * is printed and leaves it null, which turns off touch removal in the plain show().
         */
        public Builder(Context context){
            mContext = context;
            mTextList = new ArrayList<>();
            mSpannable = new HashMap<>();
            try {
                mWindowManager = SQContextWrapper.getActivity().getWindowManager();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        public Builder setBackgroundColor(int firstColor){
            mBackgroundColor = firstColor;
            return this;
        }

        public Builder addText(String text){
            if (text != null){
                mTextList.add(text);
            }
            return this;
        }

        /**
         * The style is keyed by the index of the last text in the list. With a null text, it
         * attaches to the previous piece, or to index -1 on an empty list, which createView never
         * reads.
         */
        public Builder addText(String text,CharacterStyle characterStyle){
            if (text != null){
                mTextList.add(text);
            }
            mSpannable.put(mTextList.size()-1,characterStyle);
            return this;
        }

        public Builder setGravity(int num){
            mGravity = num;
            return this;
        }

        public void show(){
            if (mTextList.size() == 0){
                SqLogUtil.e("toast msg is empty!");
                return;
            }
            // Wraps the custom layout in a system Toast. A touch removes the view through the
            // constructor's window manager, and returning false lets the touch continue to other
            // handlers.
            Toast toast = Toast.makeText(mContext,"",Toast.LENGTH_SHORT);
            final View toastView = createView();
            toast.setView(toastView);
            toast.setGravity(mGravity,0,0);
            toast.show();
            toastView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mWindowManager != null) {
                        isToastViewFinished = true;
                        mWindowManager.removeView(toastView);
                    }
                    return false;
                }
            });


        }
        public void show(Activity activity, final int duration, final boolean isExistTime){
            if (mTextList.size() == 0){
                SqLogUtil.e("toast msg is empty!");
                return;
            }
            if (activity == null || activity.isFinishing()) {
                SqLogUtil.e("Activity为空，无法toast: " + mTextList);
                return;
            }
            // Replaces any manager set by the constructor, so the view is attached to this
            // activity's window.
            mWindowManager = activity.getWindowManager();
            if (mWindowManager == null) {
                SqLogUtil.e("WindowManager为空，无法toast: " + mTextList);
                return;
            }
            mAddedView = createView();
            final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, PixelFormat.TRANSPARENT);
            wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wlp.gravity = Gravity.CENTER;
            //点击toast消失
            mAddedView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only a touch-down removes the view, and the isShown test avoids removing it
                    // twice. Returning true consumes the whole gesture.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                            && mWindowManager != null && mAddedView != null
                            && mAddedView.isShown()) {
                        mWindowManager.removeView(mAddedView);
                        isToastViewFinished = true;
                    }
                    return true;
                }
            });
            try {
                // Adding can throw, for example when the activity's window is gone; the message is
                // then dropped without any log.
                mWindowManager.addView(mAddedView, wlp);
            } catch (Throwable e) {
                //添加失败则不显示
                mAddedView = null;
                return;
            }
            // A view already removed by touch gets no timer. The delayed task checks isShown
            // again, so it does not remove a view that is already gone.
            if(isExistTime && !isToastViewFinished){
                ThreadHelper.getInstance().postUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWindowManager != null && mAddedView != null && mAddedView.isShown()) {
                            mWindowManager.removeView(mAddedView);
                        }
                    }
                }, duration);
            }
        }


        /**
         * Pieces are joined in order, and each style covers only its own piece. For "Hi " and
         * "there" with a style on index 1, the span runs from 3 to 8.
         */
        private View createView(){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without a parent, so the window it is added to decides its size.
            ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.sy37_s_toast_layout, null, false);
            TextView textView = contentView.findViewById(R.id.tv_msg);
            contentView.setBackgroundResource(R.drawable.sy37_toast_bg);
            StringBuilder sb = new StringBuilder();
            for (String msg : mTextList) {
                sb.append(msg);
            }
            SpannableString spannableString = new SpannableString(sb.toString());
            int length = 0;
            for (int i = 0; i < mTextList.size(); i++) {
                int end = length + mTextList.get(i).length();
                if (mSpannable.get(i) != null){
                    spannableString.setSpan(mSpannable.get(i), length, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                length += mTextList.get(i).length();
            }
            textView.setText(spannableString);
            return contentView;
        }

    }


}
