/*
 * Numeric EditText that takes at most six characters and paints its own view of them. The
 * constructor turns off the cursor and background and sets up the paints. onDraw works out the box
 * size again from the current width and height on every pass, then draws each box and the
 * character at that index. super.onDraw is not called, so only these boxes and characters appear.
 */
package com.privoza.login.ui.verifyCodeInput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Code input that shows one box per character, six boxes in a row, with the typed digits centred
 * in them.
 */
public class SplitEditTextView extends EditText {

    /**
     * The LengthFilter uses this too, so text length is at most COUNT. At full length, i == length
     * never matches and no box is highlighted.
     */
    private static final int COUNT = 6;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplitEditTextView(Context context) {
        this(context, null);
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setCursorVisible(false);
        setBackground(null);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        // The side of the box is the width left after five gaps split six ways, capped by the
        // height minus the stroke. Example: width 360, density 2 gives gap 16 and (360 - 80) / 6 ≈
        // 46.7; with height 100 and stroke 4 the cap is 96, so the box is 46.7.
        float box = Math.min((getWidth() - gap * (COUNT - 1)) / COUNT, getHeight() - mBoxPaint.getStrokeWidth());
        float top = (getHeight() - box) / 2;
        CharSequence text = getText();
        for (int i = 0; i < COUNT; i++) {
            float left = i * (box + gap);
            // The box for the next character to type is drawn in the accent colour.
            mBoxPaint.setColor(i == text.length() ? 0xFFE8612C : 0xFFBBBBBB);
            canvas.drawRect(left, top, left + box, top + box, mBoxPaint);
            if (i < text.length()) {
                // Ascent is negative, so subtracting half of descent + ascent moves the baseline
                // down from the box centre until the glyph sits centred vertically.
                float baseline = top + box / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(text, i, i + 1, left + box / 2, baseline, mTextPaint);
            }
        }
    }
}
