/*
 * Wraps AlertDialog.Builder in a fluent builder whose dialogs are not cancelable by default and
 * whose button listeners receive a View instead of a DialogInterface. Each setter passes its value
 * to the wrapped builder, and resource-id overloads resolve their strings through the builder's
 * context before delegating. show and showAlert log the dialog through TechSupportLogger and then
 * share showDialog. showDialog adds a default OK button when none was set, records the displayed
 * flag in the static AppSettings, clears it on dismiss, and colors a destructive positive button
 * red.
 */
package com.fendaria.cgm.activities.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.ArrayList;
import java.util.List;

public class DexDialogBuilder {
    private static final String TAG = DexDialogBuilder.class.getSimpleName();

    /**
     * One instance is shared by all builders and set through setkVAC; while it is null, the
     * displayed-dialog flag is simply not recorded.
     */
    private static AppSettings s_appSettings;

    private final AlertDialog.Builder m_builder;
    /**
     * Simple class name of the creating activity; showAlert compares it against the activity it is
     * given.
     */
    private String m_parentActivityName;
    private boolean m_positiveButtonIsDestructive = false;
    private boolean m_negativeButtonSet;
    /**
     * Set by both the positive and the neutral button setters; together with m_negativeButtonSet
     * it decides whether showDialog adds its own OK button.
     */
    private boolean m_positiveButtonSet;
    private String m_loggingText;

    /**
     * Dialogs start non-cancelable, so back or an outside tap does not close them unless
     * setCancelable is called or no button is ever set.
     */
    public DexDialogBuilder(Activity parentActivity) {
        m_builder = new AlertDialog.Builder(parentActivity);
        m_builder.setCancelable(false);

        m_parentActivityName = parentActivity.getClass().getSimpleName();
    }

    /**
     * The setting is static, so it affects every builder from this point on, including builders
     * created earlier that have not been shown yet.
     */
    public static void setkVAC(AppSettings appSettings) {
        s_appSettings = appSettings;
    }

    public void setDialogDisplayedInDAL(final boolean isDisplayed) {
        if (s_appSettings == null) {
            return;
        }

        s_appSettings.setDialogDisplayed(isDisplayed);
    }

    public DexDialogBuilder setCancelable() {
        m_builder.setCancelable(true);

        return this;
    }

    /**
     * Resolves the string resource through the wrapped builder's context, then delegates to the
     * String overload.
     */
    public DexDialogBuilder setPositiveButton(int positiveButtonString, @Nullable final View.OnClickListener listener) {
        return setPositiveButton(m_builder.getContext().getString(positiveButtonString), listener);
    }

    public DexDialogBuilder setPositiveButton(String positiveButtonString, @Nullable final View.OnClickListener listener) {
        m_positiveButtonSet = true;
        // The listener gets the dialog's root view rather than the DialogInterface; with a null
        // listener the button only closes the dialog, which AlertDialog does for its buttons by
        // default.
        m_builder.setPositiveButton(positiveButtonString, (dialog, which) -> {
            final View view = ((Dialog) dialog).findViewById(android.R.id.button1).getRootView();

            if (listener != null){
                listener.onClick(view);
            }
        });

        return this;
    }

    public DexDialogBuilder setPositiveButtonIsDestructive() {
        m_positiveButtonIsDestructive = true;

        return this;
    }

    public DexDialogBuilder setNeutralButton(int neutralButtonString, @Nullable final View.OnClickListener listener) {
        return setNeutralButton(m_builder.getContext().getString(neutralButtonString), listener);
    }

    private DexDialogBuilder setNeutralButton(String neutralButtonString, @Nullable final View.OnClickListener listener) {
        // A neutral button counts as a set button, so showDialog adds no default OK button next to
        // it.
        m_positiveButtonSet = true;
        m_builder.setNeutralButton(neutralButtonString, (dialog, which) -> {
            final View view = ((Dialog) dialog).findViewById(android.R.id.button1).getRootView();

            if (listener != null){
                listener.onClick(view);
            }
        });

        return this;
    }

    public DexDialogBuilder setNegativeButton(int negativeButtonString, @Nullable final View.OnClickListener listener) {
        return setNegativeButton(m_builder.getContext().getString(negativeButtonString), listener);
    }

    public DexDialogBuilder setNegativeButton(String negativeButtonString, @Nullable final View.OnClickListener listener) {
        m_negativeButtonSet = true;
        // A null listener is allowed, which lets automaticallySetCancellableIfNeeded reuse this
        // setter for its plain OK button.
        m_builder.setNegativeButton(negativeButtonString, (dialog, which) -> {
            final View view = ((Dialog) dialog).findViewById(android.R.id.button1).getRootView();

            if (listener != null){
                listener.onClick(view);
            }
        });

        return this;
    }

    public DexDialogBuilder setLoggingText(String loggingText){
        m_loggingText = loggingText;
        return this;
    }

    public DexDialogBuilder setContentText(int contentText) {
        return setContentText(m_builder.getContext().getString(contentText));
    }

    public DexDialogBuilder setContentText(String contentText) {
        m_builder.setMessage(contentText);

        return this;
    }

    /**
     * Each resource id is resolved in argument order before the strings are joined by the String
     * overload.
     */
    public DexDialogBuilder setContentTexts(int... args) {
        final List<String> stringList = new ArrayList<>();
        for (int currentInt : args) {
            stringList.add(m_builder.getContext().getString(currentInt));
        }

        return setContentTexts(stringList.toArray(new String[stringList.size()]));
    }

    /**
     * Parts are separated by a blank line, so {"A", "B"} becomes "A\n\nB"; an empty array gives an
     * empty message.
     */
    public DexDialogBuilder setContentTexts(String... args) {
        final StringBuilder contentString = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            contentString.append(args[i]);
            if (i != args.length - 1) {
                contentString.append("\n\n");
            }
        }

        return setContentText(contentString.toString());
    }

    /**
     * Spanned parts are joined the same way but shown in a custom TextView set as the dialog's
     * view, so their span styling is kept instead of being flattened by setMessage.
     */
    public DexDialogBuilder setContentTexts(Spanned... args) {
        final SpannableStringBuilder contentString = new SpannableStringBuilder();
        for (int i = 0; i < args.length; i++) {
            contentString.append(args[i]);
            if (i != args.length - 1) {
                contentString.append("\n\n");
            }
        }

        final TextView textView = new TextView(m_builder.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setTextColor(m_builder.getContext().getColor(R.color.dex_black));
        // setPadding takes pixels, so this is 70px on the left, top and right and none at the
        // bottom, regardless of screen density.
        final int padding = 70;
        textView.setPadding(padding, padding, padding, 0);
        textView.setText(contentString);

        setContentView(textView);

        return this;
    }

    private DexDialogBuilder setContentView(View view) {
        m_builder.setView(view);
        return this;
    }

    public DexDialogBuilder setContentLayout(int layout) {
        return setContentLayout(layout, null);
    }

    /**
     * The layout is inflated without a parent; the optional callback gets the inflated root so the
     * caller can fill or wire its views before it becomes the dialog's content.
     */
    public DexDialogBuilder setContentLayout(int layout, @Nullable OnCustomLayout customLayout) {
        final LayoutInflater inflater = (LayoutInflater)m_builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(layout, null);

        if (customLayout != null) {
            customLayout.onLayout(layoutView);
        }

        setContentView(layoutView);

        return this;
    }

    public DexDialogBuilder setTitle(int title) {
        return setTitle(m_builder.getContext().getString(title));
    }

    public DexDialogBuilder setTitle(String title) {
        m_builder.setTitle(title);

        return this;
    }

    public Dialog show() {
        // m_loggingText is passed as is and is null unless setLoggingText was called.
        TechSupportLogger.logDialogAppearing(m_loggingText);

        return showDialog();
    }

    @Nullable
    public Dialog showAlert(Activity activity) {
        // Refuses to show when the given activity is null, finishing, or of a different class than
        // the one the builder was created with; for example, a builder made in one screen and
        // shown after moving to another returns null.
        if (activity == null || !m_parentActivityName.equals(activity.getClass().getSimpleName()) || activity.isFinishing()) {
            Log2.error(TAG, "Activity changed, not displaying dialog");
            return null;
        }

        TechSupportLogger.logAlertDialogAppearing(m_loggingText);

        return showDialog();
    }

    private Dialog showDialog() {
        // Must run before m_builder.show(), because builder changes made after that do not reach
        // the shown dialog.
        automaticallySetCancellableIfNeeded();

        // The flag is set before the dialog appears, and the dismiss listener below clears it, so
        // it stays true for as long as the dialog is open.
        setDialogDisplayedInDAL(true);

        final AlertDialog dialog = m_builder.show();

        dialog.setOnDismissListener(dialogInterface -> setDialogDisplayedInDAL(false));

        // getButton only returns the button after show(), so the red color must be applied here
        // rather than during building.
        if (m_positiveButtonIsDestructive) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(m_builder.getContext(), R.color.dex_red));
        }

        return dialog;
    }

    /**
     * When no positive, neutral or negative button was set, the dialog becomes cancelable and gets
     * an OK button with no listener, so it can always be closed; because this marks the negative
     * button as set, showing the same builder again adds no second OK.
     */
    private void automaticallySetCancellableIfNeeded() {
        if (!(m_negativeButtonSet || m_positiveButtonSet)) {
            m_builder.setCancelable(true);
            setNegativeButton(R.string.button_text_ok, null);
        }
    }

    public interface OnCustomLayout {
        void onLayout(View view);
    }
}
