/*
 * Builds a dialog with a transparent window background whose bottom row holds an EditText and a
 * confirm button, configured from the constructor's option codes. The typed text goes to
 * EvtHelper.setEditTextDialogResult together with targetId. onCreate builds the views and maps the
 * option codes to an input type, an IME action and a length limit. After 200 ms it focuses the
 * field and asks for the soft keyboard. A global layout listener measures the keyboard from the
 * visible frame, reports its height through EvtHelper, and closes the dialog once a keyboard that
 * was shown goes away. Every path that calls closeInput then clears the static activeInstance;
 * after an editor action, bit 0 of actionFlags skips the close.
 */
package org.bradalix.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.xscs2.gb.R;

/**
 * Dialog that shows a text field and a confirm button above the soft keyboard
 * and reports the entered text back to the engine.
 */
public class ImeInputDialog extends Dialog {
    /**
     * Keyboard-type flags chosen from keyboardType in onCreate, OR-ed onto baseInputType unless
     * that is a number class.
     */
    private int inputClassFlags;
    /**
     * Input class and variation chosen from inputTypeOption in onCreate; it stays 0 when no case
     * matches, so the field then gets inputClassFlags alone.
     */
    private int baseInputType;

    private Button confirmButton;
    private EditText inputField;
    private TextView titleView;

    // Input type option values
    private final int optionPlain = 0, optionEmail = 1, optionPassword = 2, optionPhone = 3, optionUri = 4, optionNumeric = 5, optionDecimal = 6;
    // Keyboard type option values
    private final int flagNone = 0, optionSlotOne = 1, optionSlotTwo = 2, optionSlotThree = 3, optionSlotFour = 4, optionSlotFive = 5;
    // Id passed back to the engine together with the entered text
    final int targetId;
    /**
     * The title must be non-null because onCreate calls isEmpty on it; an empty title adds no
     * title row.
     */
    private final String titleText, initialText, hintText;
    private final int inputTypeOption, keyboardType, actionFlags;
    /**
     * A maxLength of zero or less means no length filter; an initialCursor outside 0 to text
     * length minus one puts the cursor at the end.
     */
    private final int imeActionOption, maxLength, initialCursor;
    // IME action option values
    private final int imeSlotZero = 0, imeSlotOne = 1, imeSlotTwo = 2, imeSlotFour = 4, imeSlotThree = 3;

    /**
     * Only stores the options; no views exist until onCreate, which reads every stored value.
     */
    public ImeInputDialog(Context context, int targetId, String title, String text, String hint, int inputTypeOption, int keyboardType, int actionFlags, int imeActionOption, int maxLength, int initialCursor) {
        super(context, resolveTheme());
        this.targetId = targetId;
        this.titleText = title;
        this.initialText = text;
        this.hintText = hint;
        this.inputTypeOption = inputTypeOption;
        this.keyboardType = keyboardType;
        this.actionFlags = actionFlags;
        this.imeActionOption = imeActionOption;
        this.maxLength = maxLength;
        this.initialCursor = initialCursor;
    }

    /**
     * Static handle to the open dialog; each handler here that calls closeInput sets it to null
     * right after.
     */
    public static ImeInputDialog activeInstance;
    /**
     * Becomes true at the first layout where the measured keyboard reaches a third of the screen;
     * until then a small measurement does not close the dialog.
     */
    public boolean imeShown = false;

    /**
     * Static because it runs inside the super constructor call, before the instance exists; the
     * EditBoxNewTheme resource picks a light Material fullscreen theme or a translucent fullscreen
     * one.
     */
    private static int resolveTheme() {
        if (EvtHelper.getInstance().getResources().getBoolean(R.bool.EditBoxNewTheme))
            return android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        else
            return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    /**
     * Multiplies by the display density and rounds; for example 10 dp at density 2.625 gives
     * 26.25, rounded to 26 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, 0);
    }

    private int cachedScreenHeight = 0;
    /**
     * Reads the display height once and returns that cached value on later calls; the cache is
     * skipped only while it is still 0.
     */
    public int getScreenHeight() {
        if (cachedScreenHeight > 0) return cachedScreenHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return this.cachedScreenHeight = displayMetrics.heightPixels;
    }

    /**
     * The order is: EvtHelper is told the input closed, the keyboard is hidden using the field's
     * window token before dismiss, and then the engine receives a keyboard height of 0. It does
     * not clear activeInstance; callers do that.
     */
    public void closeInput() {
        EvtHelper.getInstance().onImeClosed();
        hideKeyboard();
        dismiss();
        // Report a zero keyboard height to the engine
        EvtHelper.nativeNotifyImeHeight(0);
    }

    /**
     * True only for option 0, which gets a multi-line text field and a row that takes the leftover
     * height.
     */
    public boolean isDefaultInputType() {
        return inputTypeOption == optionPlain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent window background, so only the title and the input row are drawn over what
        // lies behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        if (!titleText.isEmpty()) {
            titleView = new TextView(getContext());
            titleView.setBackgroundColor(0x80000000);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both side margins are the left safe-area inset plus 10 dp.
            titleParams.leftMargin = titleParams.rightMargin = EvtHelper.safeAreaLeft + dpToPx(10);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            rootLayout.addView(titleView, titleParams);
        }

        LinearLayout horizontalContainer = new LinearLayout(getContext());
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        horizontalContainer.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 the row takes the root's leftover vertical space; otherwise it wraps its
        // content and sits at the bottom by the root's gravity.
        if (isDefaultInputType()) rowParams.weight = 1;

        // Reserve the engine's side inset on the left or right, depending on the reported side
        int leftInset = 0, rightInset = 0;
        // Example: a safeAreaLeft of 80 with a nonzero inset side gives the button a right margin
        // of 10 dp plus 80 px and leaves the field's left margin at 10 dp.
        if (EvtHelper.safeAreaLeft > 0) {
            if (EvtHelper.getInstance().getInsetSide() != 0) {
                rightInset = EvtHelper.safeAreaLeft;
            } else {
                leftInset = EvtHelper.safeAreaLeft;
            }
        }

        inputField = new EditText(getContext());
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the field take the row width that the button leaves.
        fieldParams.weight = 1;
        fieldParams.leftMargin = dpToPx(10) + leftInset;
        fieldParams.rightMargin = dpToPx(6);
        inputField.setHint(hintText);
        if (EvtHelper.getInstance().getResources().getBoolean(R.bool.EditBoxNewTheme))
            inputField.setBackgroundColor(0xFFFFFFFF);
        horizontalContainer.addView(inputField, fieldParams);

        confirmButton = new Button(getContext());
        confirmButton.setText(R.string.CompleteText);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.leftMargin = 0;
        buttonParams.rightMargin = dpToPx(10) + rightInset;
        horizontalContainer.addView(confirmButton, buttonParams);

        rootLayout.addView(horizontalContainer, rowParams);

        setContentView(rootLayout, mainParams);

        // Full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title view is null when the title is empty, so only a created title gets text.
        if (titleView != null) titleView.setText(titleText);
        inputField.setText(initialText);

        int imeOptions = inputField.getImeOptions();
        // Adds no-extract-UI to the field's existing options; extraImeFlag captures the result so
        // each IME action below keeps this flag, since setImeOptions replaces the whole value.
        inputField.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        int extraImeFlag = inputField.getImeOptions();

        // An inputTypeOption outside 0 to 6 hits default and leaves baseInputType unchanged.
        switch (inputTypeOption) {
            case optionPlain:
                baseInputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
                break;
            case optionEmail:
                baseInputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
            case optionPassword:
                baseInputType = InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
                break;
            case optionPhone:
                baseInputType = InputType.TYPE_CLASS_PHONE;
                break;
            case optionNumeric:
                baseInputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
                break;
            case optionUri:
                baseInputType = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            case optionDecimal:
                baseInputType = InputType.TYPE_CLASS_TEXT;
                break;
            default:
                break;
        }

        // Any keyboardType other than 1 to 5, including 0, gives the plain text class with no
        // extra flag.
        switch (keyboardType) {
            case optionSlotOne:
                this.inputClassFlags = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
            case optionSlotTwo:
                this.inputClassFlags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
                break;
            case optionSlotThree:
                this.inputClassFlags = InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT;
                break;
            case optionSlotFour:
                this.inputClassFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT;
                break;
            case optionSlotFive:
                this.inputClassFlags = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT;
                break;
            default:
                this.inputClassFlags = InputType.TYPE_CLASS_TEXT;
        }
        // Number-class inputs skip the keyboard-type flags, which all carry the text class; for
        // example option 5 with keyboardType 1 stays decimal signed number input with no password
        // variation.
        if ((baseInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER)
            inputField.setInputType(baseInputType);
        else
            inputField.setInputType(baseInputType | this.inputClassFlags);

        // Option 0 and any unknown value both map to IME_ACTION_NONE.
        switch (imeActionOption) {
            case imeSlotOne:
                inputField.setImeOptions(extraImeFlag | EditorInfo.IME_ACTION_DONE);
                break;
            case imeSlotTwo:
                inputField.setImeOptions(extraImeFlag | EditorInfo.IME_ACTION_SEND);
                break;
            case imeSlotThree:
                inputField.setImeOptions(extraImeFlag | EditorInfo.IME_ACTION_SEARCH);
                break;
            case imeSlotFour:
                inputField.setImeOptions(extraImeFlag | EditorInfo.IME_ACTION_GO);
                break;
            case imeSlotZero:
            default:
                inputField.setImeOptions(extraImeFlag | EditorInfo.IME_ACTION_NONE);
                break;
        }

        if (maxLength > 0)
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        inputField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: screen height 1080, visible frame bottom 600 and field height 100 give
                // 1080 minus 500, so 580, which is above the 360 threshold and gets reported. With
                // no keyboard the bottom is 1080 and the result is 100, below 360.
                int screenHeight = getScreenHeight();
                Rect r = new Rect();
                inputField.getWindowVisibleDisplayFrame(r);
                int keyboardHeight = screenHeight - (r.bottom - inputField.getHeight());

                // A small height means the keyboard was dismissed after having been shown
                if (keyboardHeight < (screenHeight / 3)) {
                    // Closing only after imeShown keeps layout passes that run before the delayed
                    // keyboard request from dismissing the dialog.
                    if (ImeInputDialog.this.imeShown) {
                        closeInput();
                        ImeInputDialog.activeInstance = null;
                    }
                } else {
                    // Each layout with a tall keyboard reports the height again, so size changes
                    // reach the engine.
                    ImeInputDialog.this.imeShown = true;
                    EvtHelper.nativeNotifyImeHeight(keyboardHeight);
                }
            }
        });

        // Focus the field, place the cursor and show the keyboard after a short delay
        EvtHelper.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested first so the keyboard request that follows targets this
                // field.
                inputField.requestFocus();
                // With initial text abc, an initialCursor of 1 puts the cursor after a, while 3,
                // -1 or 7 all put it at the end, position 3.
                if (initialCursor >= 0 && initialCursor < inputField.length())
                    inputField.setSelection(initialCursor);
                else
                    inputField.setSelection(inputField.length());
                showKeyboard();
            }
        }, 200);

        inputField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("xgame-log", "EditAction " + actionId + ", event " + event);
                // Only these five action ids are handled; any other id returns false so the
                // editor's default handling runs.
                if (actionId != EditorInfo.IME_ACTION_DONE &&
                        actionId != EditorInfo.IME_ACTION_NONE &&
                        actionId != EditorInfo.IME_ACTION_GO &&
                        actionId != EditorInfo.IME_ACTION_SEARCH &&
                        actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }

                // Reports with code 2, where the confirm button uses 1; the field is cleared
                // afterwards, so a dialog kept open starts empty for the next entry.
                EvtHelper.setEditTextDialogResult(targetId, inputField.getText().toString(), 2);
                inputField.setText("");

                // Bit 0 of the action flags keeps the dialog open
                if ((ImeInputDialog.this.actionFlags & 1) == 0) {
                    // actionFlags of 1 or 3 skip this close, while 0 or 2 close the dialog.
                    closeInput();
                    ImeInputDialog.activeInstance = null;
                }
                return true;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and text are read first, and the result with code 1 is sent only after
                // closeInput, so the engine sees onImeClosed and a zero height before the text.
                int targetId = ImeInputDialog.this.targetId;
                String contents = inputField.getText().toString();
                closeInput();
                ImeInputDialog.activeInstance = null;
                EvtHelper.setEditTextDialogResult(targetId, contents, 1);
            }
        });

        // A tap that reaches the content root outside the field and button closes the dialog
        // without reporting any text.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInput();
                ImeInputDialog.activeInstance = null;
            }
        });
    }
}
