/*
 * Provides a titled text field that is locked until its edit button is tapped, then saves the
 * typed text through a caller-supplied listener. The edit button toggles between editing and
 * saving, and the Enter key or the Done action also saves. Saving locks the field, hides the
 * keyboard and runs the listener on a new thread; a false result posts a rollback to the text from
 * before editing. All view changes are posted to the main looper, so they can be requested from
 * any thread, and the icon swap between edit and save uses chained fade animations.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.DexAccountEditText;
import com.fendaria.cgm.activities.R;

import java.util.Arrays;

public class DexListEditTextView extends LinearLayout {
    Animation m_fadeIn;
    ImageView m_editButton;
    private OnSaveListener m_onSaveListener;
    private DexAccountEditText m_editText;
    /**
     * Last text given to setText; the constructor puts it into the field, where it starts empty.
     */
    private String m_text = "";
    private Animation m_fadeSaveToEdit;
    private Animation m_fadeEditToSave;

    public DexListEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come first, since every findViewById call below depends on the inflated
        // layout.
        inflate();
        String titleString = getCustomAttribute(attrs, R.styleable.DexListEditTextView_titleText);
        String hintString = getCustomAttribute(attrs,R.styleable.DexListEditTextView_hintText);

        // The inputType and maxLength attributes must be present in the XML; inputType is read as
        // a hex string, so "0x81" has its prefix removed and parses as 129.
        final String hexInputType = getCustomAttribute(attrs,R.styleable.DexListEditTextView_android_inputType);
        final int inputType = Integer.parseInt(hexInputType.replace("0x", ""), 16);

        // maxLength is parsed as a decimal number and becomes a LengthFilter on the field.
        final int maxLength = Integer.valueOf(getCustomAttribute(attrs, R.styleable.DexListEditTextView_android_maxLength));

        m_editButton = findViewById(R.id.dex_list_edit_image);

        setupAnimations();
        setupEditButton();

        setupTitleText(titleString);
        setupTextField(hintString, inputType, maxLength);
    }

    /**
     * The original ids are needed to find the views, so this works only once; afterwards the inner
     * views are reached only through the fields that already hold them.
     */
    public void setAppiumIDs(final int linearLayoutViewID, final int titleViewID, final int textViewID, final int imageViewID) {
        findViewById(R.id.edit_linear_layout).setId(linearLayoutViewID);
        findViewById(R.id.dex_list_edit_title).setId(titleViewID);

        findViewById(R.id.dex_list_edit_text_account).setId(textViewID);

        findViewById(R.id.dex_list_edit_image).setId(imageViewID);
    }

    /**
     * Unlocks the field without starting the save/edit icon swap or showing the keyboard.
     */
    public void makeTappable() {
        setFocused(true);
    }

    private void inflate() {
        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dex_list_edit_text_view, this, true);
    }

    private String getCustomAttribute(AttributeSet attrs, int attribute) {
        // The styled attributes are read again for each attribute and recycled in the finally
        // block, so no TypedArray outlives a call.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DexListEditTextView, 0, 0);

        if (typedArray == null) {
            return "";
        }

        try {
            return typedArray.getString(attribute);
        } finally {
            typedArray.recycle();
        }
    }

    private void setupEditButton() {
        // A focused field means editing is in progress, so the tap saves; otherwise the current
        // text is stored as the rollback point before the field is unlocked and the keyboard is
        // shown.
        m_editButton.setOnClickListener(button -> {
            if (m_editText.isFocused()) {
                tryToSave();
            } else {
                m_editText.setOldText(m_editText.getText().toString());
                m_editButton.startAnimation(m_fadeEditToSave);

                setFocused(true);
                setKeyboardVisibility(true);
            }
        });
    }

    private void setupTitleText(final String titleString) {
        final TextView titleTextView = findViewById(R.id.dex_list_edit_title);
        titleTextView.setText(titleString);
    }

    private void setupTextField(final String hintText, final int inputType, final int maxLength) {
        m_editText = findViewById(R.id.dex_list_edit_text_account);

        m_editText.setHint(hintText);
        m_editText.setText(m_text);
        m_editText.setInputType(inputType);

        // The length limit is appended to the field's existing filters instead of replacing them.
        final InputFilter[] currentFilters = m_editText.getFilters();
        final InputFilter[] newFilterList = Arrays.copyOf(currentFilters, currentFilters.length + 1);
        newFilterList[newFilterList.length - 1] = new InputFilter.LengthFilter(maxLength);
        m_editText.setFilters(newFilterList);

        m_editText.setParentListView(this);
        m_editText.setOnEditorActionListener((v, actionId, event) -> {
            // For Enter, only the key-down event counts, so key-up events are ignored; Done from
            // the soft keyboard saves as well.
            boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;

            if (isEnter || isDone) {
                tryToSave();
            }

            // Returning true consumes every editor action, including ones that do not save.
            return true;
        });
    }

    private void tryToSave() {
        // setOnSave must have been called before this runs, because the background thread calls
        // the listener without a null check.
        m_editButton.startAnimation(m_fadeSaveToEdit);

        setFocused(false);
        setKeyboardVisibility(false);

        // The text is read before the background thread starts, so the listener gets the value at
        // the moment of saving.
        final String newText = m_editText.getText().toString();
        final Runnable save = () -> {
            if (!m_onSaveListener.onSave(newText)) {
                // The listener runs off the main thread, so the rollback that changes the view is
                // posted back to the main looper.
                runOnUiThread(() -> getDexAccountEditText().rollBackToOldText());
            }
        };
        new Thread(save).start();
    }

    private void setFocused(final boolean isFocused) {
        // All four flags switch together, so the field takes touches, focus and input only while
        // editing.
        runOnUiThread(() -> {
            m_editText.setFocusableInTouchMode(isFocused);
            m_editText.setFocusable(isFocused);
            m_editText.setClickable(isFocused);
            m_editText.setEnabled(isFocused);
        });
    }

    private void setKeyboardVisibility(final boolean isVisible) {
        runOnUiThread(() -> {
            // Showing the keyboard first requests focus on the field so the input method has a
            // target; hiding uses the field's window token.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (isVisible) {
                m_editText.requestFocus();
                imm.showSoftInput(m_editText, 0);
            } else {
                imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
            }
        });
    }

    public void setText(final String newText) {
        m_text = newText;

        // m_text is stored at once, while the field update is posted to the main looper, so this
        // may be called from a background thread.
        runOnUiThread(() -> {
            if (m_editText != null) {
                m_editText.setText(newText);
            }
        });
    }

    private DexAccountEditText getDexAccountEditText() {
        return m_editText;
    }

    public void cancelEditing() {
        // Restores the text from before editing without calling the save listener.
        runOnUiThread(() -> {
            m_editButton.startAnimation(m_fadeSaveToEdit);

            setFocused(false);
            setKeyboardVisibility(false);

            m_editText.rollBackToOldText();
        });
    }

    private void runOnUiThread(final Runnable action) {
        // The action is always posted, even when called on the main thread, so it runs after the
        // current callback has finished.
        new Handler(Looper.getMainLooper()).post(action);
    }

    public void setOnSave(final OnSaveListener onSaveListener) {
        m_onSaveListener = onSaveListener;
    }

    private void setupAnimations() {
        // m_fadeIn is shared by both swaps: each fade-out changes the icon when it ends, then
        // fades the button back in.
        m_fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.full_fade_in);

        m_fadeEditToSave = AnimationUtils.loadAnimation(getContext(), R.anim.full_fade_out);
        m_fadeEditToSave.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button now offers saving; m_fadeSaveToEdit below swaps it back to the edit
                // icon.
                m_editButton.setImageResource(R.drawable.ic_save_black_24dp);
                m_editButton.startAnimation(m_fadeIn);
            }
        });

        m_fadeSaveToEdit = AnimationUtils.loadAnimation(getContext(), R.anim.full_fade_out);
        m_fadeSaveToEdit.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                m_editButton.setImageResource(R.drawable.ic_mode_edit_black_24dp);
                m_editButton.startAnimation(m_fadeIn);
            }
        });
    }

    /**
     * Returns the text stored when editing started, which is what a failed save or cancelEditing
     * restores.
     */
    public String getOldText() {
        return m_editText.getOldText();
    }

    /**
     * Saves the edited text. onSave runs on a background thread and returns whether the text was
     * saved; false makes the field roll back to the text from before editing.
     */
    public abstract static class OnSaveListener {
        protected abstract boolean onSave(String value);
    }
}
