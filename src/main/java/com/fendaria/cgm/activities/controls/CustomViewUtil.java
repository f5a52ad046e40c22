package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.alertsettings.SignalLossAlertSettingsActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public final class CustomViewUtil {

    private CustomViewUtil() {
        //do not instantiate me!
    }

    /**
     * Attaches an onClick listener that will debounce for #m_BUTTON_DEBOUNCE_EFFECT_IN_MS milliseconds.
     *
     * @param view             the view button that will yield the onClick event
     * @param onClickListeners the callback to peform on onClick event
     */
    public static void assignOnClick(View view, final View.OnClickListener onClickListeners) {
        // Running the runnable installs the first listener at once. Each click then swaps in a
        // no-op listener and reinstalls a fresh one after the debounce delay.
        assignOnClickThenDebounce(view, onClickListeners).run();
    }

    /**
     * Attaches a onClick listener using reflection to the context's class. This is meant to replicate
     * Android's onClick handler resolver: it finds a method by its name in a specific context and assigns it
     * as onClick handler.
     *
     * @param context       the context to search a onClick handler
     * @param view          the view (Button or TextView or...) that will yield the onClick event
     * @param onClickeEvent the name of the handler for onClick (function must be public)
     */
    public static void assignOnClick(final Context context, final View view, String onClickeEvent) {
        if (context.isRestricted())
            throw new IllegalStateException("The app:*onClick attribute cannot be used within a restricted context");

        if (onClickeEvent != null) {
            // The handler method is resolved lazily on the first click, so a missing or misnamed
            // method only fails then, with IllegalStateException.
            setupDowork(context, view, onClickeEvent).run();
        }
    }

    /**
     * Initial method to create the stacking onClick handlers
     */
    private static Runnable assignOnClickThenDebounce(final View view, final View.OnClickListener l) {
        // Recursive: each click builds a new runnable of the same kind, which the debounce posts
        // to restore this listener once the delay ends.
        return () -> view.setOnClickListener(view1 -> {
            l.onClick(view);
            setupDebounce(view, assignOnClickThenDebounce(view, l));
        });
    }

    /**
     * Creates the onClick listener that doesn't do anything until a certain delay has passed
     */
    static void setupDebounce(final View view, Runnable runnable) {
        // Replacing the listener rather than disabling the view keeps its normal look while clicks
        // are ignored.
        view.setOnClickListener(view12 -> { /* until the delay, the view is intentionally unresponsive */ });

        // The Handler binds to the calling thread's Looper. In the shown callers this runs inside
        // onClick, so the listener is restored on the main thread.
        new Handler().postDelayed(
                runnable,
                TimeUnit.MILLISECONDS.toMillis(m_BUTTON_DEBOUNCE_EFFECT_IN_MS));
    }

    /**
     * Creates the runnable that assigns the reflection based onClick handler, which calls the named
     * handler method of the context and then debounces
     */
    static Runnable setupDowork(final Context context, final View view, final String actionHandlerName) {
        return () -> view.setOnClickListener(new View.OnClickListener() {

            private Method m_handlerMethod;

            @Override
            public void onClick(View v) {
                // The cache lives only in this listener instance. Every debounce cycle builds a
                // new listener, so the lookup repeats after each re-enable.
                if (m_handlerMethod == null) {
                    //if not cached yet, lookup the method
                    try {
                        // getMethod finds only public methods, including inherited ones, that take
                        // a single View.
                        m_handlerMethod = context.getClass().getMethod(actionHandlerName, View.class);
                    } catch (NoSuchMethodException e) {
                        throw new IllegalStateException("Could not find a method " + actionHandlerName + "(View) in the activity " + context.getClass() + " for onClick handler on view " + view.getClass(), e);
                    }
                }

                // If the handler throws, the exception propagates before setupDebounce. The view
                // then keeps this listener and no debounce happens.
                try {
                    // run the click handler
                    m_handlerMethod.invoke(context, view);
                    // debounce, then re-enable it once the delay has passed
                    setupDebounce(view, setupDowork(context, view, actionHandlerName));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Could not execute non public method of the activity", e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Could not execute method of the activity", e);
                }
            }
        });
    }

    /**
     * Convenience method to convert the repeat values to user friendly text
     */
    public static String formatAlertRepeatValue(Context context, int value) {
        // This is an exact class match, so a subclass of SignalLossAlertSettingsActivity gets the
        // repeat wording.
        boolean isSignalLoss = context.getClass().equals(SignalLossAlertSettingsActivity.class);
        Resources resources = context.getResources();
        if (value == 0) {
            return context.getString(R.string.alert_settings_text_never);
        } else if (value > 0 && value < 60) {
            return isSignalLoss
                    ? resources.getQuantityString(R.plurals.dex_alerts_signal_loss_minutes_value, value, value)
                    : resources.getQuantityString(R.plurals.dex_alerts_repeat_minutes_value, value, value);
        } else {
            // The received value is expected to be in minutes. The methods need to display the hours and minutes
            // So first, convert to hours and then get the remaining minutes.
            int hoursSinceFullHour = value / 60;
            // Example: 90 gives 1 hour and 30 minutes, while 120 gives 2 hours with no minutes
            // part.
            int minutes = value % 60;

            // This is a special case if the repeat value is on the full hour, then 'and minutes' will not need to be
            // displayed. The return will just be the full hour value.
            if (minutes == 0) {
                if (isSignalLoss) {
                    return resources.getQuantityString(R.plurals.dex_alerts_signal_loss_hours_value, hoursSinceFullHour, hoursSinceFullHour);
                } else {
                    return resources.getQuantityString(R.plurals.dex_alerts_repeat_hours_value, hoursSinceFullHour, hoursSinceFullHour);
                }
            }
            // Else if not on the full hour then we need to display the full hour value and remaining minutes
            else {
                String formattedHoursAndMinutes;

                if (isSignalLoss) {
                    formattedHoursAndMinutes = resources.getQuantityString(R.plurals.dex_alerts_signal_loss_hours_value, hoursSinceFullHour, hoursSinceFullHour) +
                            ", " + resources.getQuantityString(R.plurals.dex_alerts_signal_loss_minutes_value, minutes, minutes);
                } else {
                    formattedHoursAndMinutes = resources.getQuantityString(R.plurals.dex_alerts_repeat_hours_value, hoursSinceFullHour, hoursSinceFullHour) +
                            ", " + resources.getQuantityString(R.plurals.dex_alerts_repeat_minutes_value, minutes, minutes);
                }

                return formattedHoursAndMinutes;
            }
        }
    }

    /**
     * Assigns text and makes a section a hyperlinks and turns it green.
     * This section is marked by []
     *
     * @param view       the TextView to which you are assigning the text
     * @param textToLink the clickableSpan that's specific to what's getting hyperlinked
     */
    public static void createHyperlink(TextView view, ClickableSpan textToLink) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(view.getText());

        // Get begin and end index of text to be hyperlinked
        int beginLinkTextIndex = strBuilder.indexOf("[");
        // Searching from the '[' index ignores any ']' before it, and only the first bracket pair
        // is handled.
        int endLinkTextIndex = strBuilder.indexOf("]", beginLinkTextIndex);

        // We don't want the brackets to be visible.
        strBuilder.deleteCharAt(beginLinkTextIndex);
        // Deleting '[' shifted everything after it left by one, so ']' now sits at
        // endLinkTextIndex - 1.
        strBuilder.deleteCharAt(endLinkTextIndex - 1);

        int newBeginLinkTextIndex = beginLinkTextIndex;
        // Example: "Tap [here] now" has '[' at 4 and ']' at 9. After both deletions, "here" spans
        // 4 to 8, with the end exclusive.
        int newEndLinkTextIndex = endLinkTextIndex - 1;

        SpannableStringBuilder text = new SpannableStringBuilder(strBuilder);

        // Add hyperlink functionality to the highlighted text
        text.setSpan(textToLink, newBeginLinkTextIndex, newEndLinkTextIndex, 0);

        // Change text color to green.
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.dex_green)), newBeginLinkTextIndex, newEndLinkTextIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan receives no taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Custom style snackbars
     *
     * @param view    snack bar
     * @param context snack bar context from which to get color
     */
    public static void styleSnackBarView(Snackbar view, Context context) {
        //noinspection ConstantConditions
        TextView snackbarText = view.getView().findViewById(android.support.design.R.id.snackbar_text);
        snackbarText.setTextColor(ContextCompat.getColor(context, R.color.dex_yellow));
        // DIP units ignore the user's font scale setting, so the size stays fixed at 14dp.
        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    /**
     * This is the amount of time users will not be able to click the button (and link) again
     */
    private static final long m_BUTTON_DEBOUNCE_EFFECT_IN_MS = 500;

}
