/*
 * Builds and shows the in-app dialog for each kind of glucose, sensor, transmitter, storage,
 * database and data-sharing alert. createAlertDialog drives it: setupAlert fills in the title and
 * content for the given AlertDialogType, often reading live state from the CGM provider, then
 * addAcknowledgeButtonIfNeeded adds an OK button and the builder shows the dialog. Button handlers
 * record acknowledgement in DialogStorage and then run the caller's Runnable on a new thread.
 * Custom-layout callbacks wire links inside inflated layouts to secondary help dialogs, and the
 * SQL error layout links to wipeAppData, which unbonds a matching Bluetooth device and clears the
 * app's data.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.AlgorithmState;

import io.reactivex.annotations.Nullable;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class provides a method to create an alert dialog with correct string based on AlertDialogType it is passed.
 *
 * The dialog is created using the DexDialogBuilder which provides an interface for setting the title, the content, and button callbacks.
 */
public final class AlertDialogHelper {
    /**
     * Raw values that are passed through MmolUtil.getLocalizedEgv before being put into the
     * calibration tips error text, so they appear in the user's chosen units rather than as
     * written here.
     */
    private static final int EGV_20 = 20;
    private static final int EGV_600 = 600;

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private AlertDialogHelper() {
    }

    /**
     * Create the alert dialog as a DexDialogBuilder.
     *
     * @param runnable will be called after the dialog is acknowledged/hidden.
     */
    @Nullable
    public static Dialog createAlertDialog(Activity activity, AlertDialogType alertDialogType, Runnable runnable) {
        DexDialogBuilder dialogBuilder = new DexDialogBuilder(activity);
        dialogBuilder.setDialogDisplayedInDAL(true);
        // Content is set before the acknowledge button; for DiskSpaceCritical and SQLError,
        // setupAlert already sets a blank positive button, and any OK button added next is applied
        // later to the same builder.
        setupAlert(activity, dialogBuilder, alertDialogType, runnable);
        addAcknowledgeButtonIfNeeded(dialogBuilder, alertDialogType, runnable);

        // The enum constant's name labels this dialog in the builder's logging.
        dialogBuilder.setLoggingText(alertDialogType.name());

        // May return null, as the method's annotation declares, so callers must check the result.
        return dialogBuilder.showAlert(activity);
    }

    @SuppressWarnings("StatementSwitchToExpressionSwitch")
    private static void setupAlert(Activity activity, DexDialogBuilder dialogBuilder, AlertDialogType alertDialogType, Runnable runnable) {
        // Each case sets the title and content for one alert type; for several sensor and
        // transmitter failure types the Pro flag chooses between plain text and a custom layout
        // whose callback wires its links.
        switch(alertDialogType) {
            case UrgentLow:
                dialogBuilder.setTitle(R.string.urgent_low_glucose_alarm);
                dialogBuilder.setContentText(activity.getString(R.string.notification_message_urgent_low));
                break;
            case UrgentLowSoon:
                dialogBuilder.setTitle(R.string.urgent_low_soon_glucose_alert);
                dialogBuilder.setContentText(R.string.notification_message_low_soon);
                break;
            case Low:
                dialogBuilder.setTitle(R.string.low_glucose_alert);
                dialogBuilder.setContentText(activity.getString(R.string.notification_message_low));
                break;
            case High:
                dialogBuilder.setTitle(R.string.high_glucose_alert);
                dialogBuilder.setContentText(activity.getString(R.string.notification_message_high));
                break;
            case RiseRate:
                dialogBuilder.setTitle(R.string.rise_rate_alert);
                // The threshold is read from the active alert settings each time the dialog is
                // built, so the message follows the current settings; it is formatted with the
                // default locale.
                dialogBuilder.setContentText(String.format(Locale.getDefault(),
                        activity.getString(R.string.notification_message_rise),
                        getEgvUnitString(getAlertSettings().getRiseRate().getThreshold())));
                break;
            case FallRate:
                dialogBuilder.setTitle(R.string.fall_rate_alert);
                dialogBuilder.setContentText(String.format(Locale.getDefault(),
                        activity.getString(R.string.notification_message_fall),
                        getEgvUnitString(getAlertSettings().getFallRate().getThreshold())));
                break;
            case SensorExpiration:
                if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    dialogBuilder.setTitle(R.string.notification_title_final_sensor_expiration);
                    dialogBuilder.setContentText(R.string.notification_message_sensor_expired_final);
                } else {
                    // The callback runs on the inflated layout, so that layout must contain the
                    // removal instructions link it looks up.
                    dialogBuilder.setContentLayout(alertDialogType.getLayoutID(),
                            getCallbackForSensorExpiration(activity));
                }
                break;
            case SensorWarmupComplete:
                dialogBuilder.setTitle(R.string.notification_title_sensor_warm_up_complete);
                dialogBuilder.setContentText(R.string.notification_message_sensor_warm_up_complete);
                break;
            case SensorFailedDueToRestart:
                if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    dialogBuilder.setTitle(R.string.notification_title_sensor_failed_fendaria_pro);
                    dialogBuilder.setContentText(R.string.notification_message_sensor_failed_fendaria_pro_dialog);
                } else {
                    dialogBuilder.setContentLayout(alertDialogType.getLayoutID(),
                            getCallbackForTransmitterAndSensorFailed(activity));
                }
                break;
            case SensorFailed:
                if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    dialogBuilder.setTitle(R.string.notification_title_sensor_failed_fendaria_pro);
                    dialogBuilder.setContentText(R.string.notification_message_sensor_failed_fendaria_pro_dialog);
                } else {
                    dialogBuilder.setContentLayout(alertDialogType.getLayoutID(),
                            getCallbackForSensorExpiration(activity));
                }
                break;
            case LowTransmitterBattery:
                dialogBuilder.setTitle(R.string.notification_title_transmitter_low_battery);
                dialogBuilder.setContentText(R.string.low_transmitter_battery_text1);
                break;
            case SensorExpirationSixHours:
                dialogBuilder.setTitle(R.string.notification_title_sensor_expiring);
                dialogBuilder.setContentTexts(new int[]{R.string.notification_message_sensor_expiration_6_hours,
                        R.string.sensor_expiration_text2});
                break;
            case SensorExpirationTwoHours:
                dialogBuilder.setTitle(R.string.notification_title_sensor_expiring);
                dialogBuilder.setContentTexts(new int[]{R.string.notification_message_sensor_expiration_2_hours,
                        R.string.sensor_expiration_text2});
                break;
            case SensorExpirationThirtyMinutes:
                dialogBuilder.setTitle(R.string.notification_title_sensor_expiring);
                dialogBuilder.setContentTexts(new int[]{R.string.notification_message_sensor_expiration_30_minutes,
                        R.string.sensor_expiration_text2});
                break;
            case TransmitterError:
                if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    dialogBuilder.setTitle(R.string.notification_title_sensor_failed_fendaria_pro);
                    dialogBuilder.setContentText(R.string.notification_message_sensor_failed_fendaria_pro_dialog);
                } else {
                    dialogBuilder.setContentLayout(alertDialogType.getLayoutID(),
                            getCallbackForTransmitterAndSensorFailed(activity));
                }
                break;
            case TransmitterEOLThreeWeeks:
                dialogBuilder.setTitle(R.string.notification_title_transmitter_low_battery);
                dialogBuilder.setContentTexts(new int[]{R.string.transmitter_expiration_3_weeks_text1,
                        R.string.transmitter_expiration_text2});
                break;
            case TransmitterEOLTwoWeeks:
                dialogBuilder.setTitle(R.string.notification_title_transmitter_low_battery);
                dialogBuilder.setContentTexts(new int[]{R.string.transmitter_expiration_2_weeks_text1,
                        R.string.transmitter_expiration_text2});
                break;
            case TransmitterEOLLastSession:
                dialogBuilder.setTitle(R.string.notification_title_last_session_alert);
                dialogBuilder.setContentLayout(alertDialogType.getLayoutID());
                break;
            case SensorErrorLowWedge:
                dialogBuilder.setTitle(R.string.notification_title_calibration_error);
                // Both wedge cases share one message, which depends on the most recent BG entry
                // and the current time.
                dialogBuilder.setContentText(getMessageToDisplayWithWedgeErrors());
                break;
            case SensorErrorHighWedge:
                dialogBuilder.setTitle(R.string.notification_title_calibration_error);
                dialogBuilder.setContentText(getMessageToDisplayWithWedgeErrors());
                break;
            case DiskSpaceLow:
                dialogBuilder.setContentLayout(R.layout.disk_space_low_popup);
                break;
            case DiskSpaceVeryLow:
                dialogBuilder.setContentLayout(R.layout.disk_space_very_low_popup);
                break;
            case DiskSpaceCritical:
                dialogBuilder.setContentLayout(R.layout.disk_space_critical_popup);
                // The blank positive button replaces any default button text for this type.
                dialogBuilder.setPositiveButton(R.string.dex_general_blank, null);
                break;
            case SQLError:
                dialogBuilder.setContentLayout(alertDialogType.getLayoutID(), getCallbackForSQLError());
                dialogBuilder.setPositiveButton(R.string.dex_general_blank, null);
                break;
            case CalibrationRequired:
                dialogBuilder.setTitle(R.string.help);
                dialogBuilder.setContentLayout(alertDialogType.getLayoutID(),
                        getCallbackForCalibrationTips(activity));
                break;
            case NoReadings:
                dialogBuilder.setContentLayout(R.layout.transmitter_no_readings_popup);
                break;
            case FirstOfTwoCalibrations:
                dialogBuilder.setContentLayout(alertDialogType.getLayoutID());
                dialogBuilder.setTitle(R.string.notification_title_calibration_required);
                break;
            case ConsentDeclinedViaWeb:
                dialogBuilder.setTitle(R.string.data_sharing_disabled);
                dialogBuilder.setContentTexts(new int[]{R.string.data_sharing_disabled_explanation});
                // Continue acknowledges the alert and opens the consent screen before the runnable
                // is started.
                dialogBuilder.setPositiveButton(R.string.button_text_continue,
                        acknowledgeAndNavigateToConsentActivity(activity, runnable));
                // Cancel records acknowledgement only when a runnable is supplied; with a null
                // runnable nothing is recorded, unlike the OK button in
                // addAcknowledgeButtonIfNeeded.
                dialogBuilder.setNegativeButton(R.string.button_text_cancel, view -> {
                    if(runnable != null) {
                        DialogStorage.setCurrentAlertAcknowledged(true);
                        new Thread(runnable).start();
                    }
                });
                break;
            default:
                // Any type without a case lands here and throws, so each new AlertDialogType
                // constant shown through this helper needs its own case above.
                throw new IllegalArgumentException("Invalid glucose alert sent to titleForGlucoseAlert(): " +
                        alertDialogType.name());
        }
    }

    /**
     * Formats a threshold with the share_mgdl pattern, filling in the localized value and then its
     * unit label, both taken from MmolUtil.
     */
    private static String getEgvUnitString(int threshold) {
        Context context = TheApplicationContext.getApplicationContext();
        return String.format(context.getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(threshold),
                MmolUtil.getLocalizedEgvUnits());
    }

    private static void addAcknowledgeButtonIfNeeded(DexDialogBuilder builder, AlertDialogType alertDialogType,
            Runnable runnable) {
        // Types whose hideAcknowledgeButton() returns true get no OK button and depend on buttons
        // set in setupAlert or in their layout.
        if(!alertDialogType.hideAcknowledgeButton()) {
            builder.setPositiveButton(R.string.button_text_ok, view -> {
                // Acknowledgement is recorded before the thread starts, so the runnable sees it
                // set; the runnable never runs on the UI thread.
                DialogStorage.setCurrentAlertAcknowledged(true);
                if(runnable != null) {
                    new Thread(runnable).start();
                }
            });
        }
    }

    private static AlertSettings getAlertSettings() {
        // Fetches the alert settings live from the CGM provider rather than caching them, so each
        // dialog reflects the current values.
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        return cgmService.getActiveAlertSettings();
    }

    private static DexDialogBuilder.OnCustomLayout getCallbackForSensorExpiration(Activity activity) {
        return view -> {
            // The banner title is replaced only for the four aberration and decline failure
            // states; otherwise the layout's own banner text stays.
            if(shouldShowGeminiSensorFailedAlertTitle()) {
                TextView bannerText = view.findViewById(R.id.id_sensor_failed_banner_text);
                bannerText.setText(R.string.notification_title_sensor_failed_gemini);
            }
            // The link view must exist in the layout; findViewById returns null otherwise and
            // setting the listener would throw.
            view.findViewById(R.id.id_sensor_removal_instructions_url)
                    .setOnClickListener(helpLink -> showSensorRemovalHelp(activity));
        };
    }

    private static DexDialogBuilder.OnCustomLayout getCallbackForTransmitterAndSensorFailed(Activity activity) {
        return view -> {
            view.findViewById(R.id.id_sensor_removal_instructions_url)
                    .setOnClickListener(helpLink -> showSensorRemovalHelp(activity));

            TextView textView = view.findViewById(R.id.id_sensor_failed_text);
            // Unlike the link, this text view is optional: layouts without it skip the formatted
            // explanation.
            if (textView != null) {
                // The flag chooses which document name is inserted into the failure text.
                String instructionsText = activity.getString(ActivitiesConfig.IS_G6_OUS_ENABLED ?
                        R.string.product_instructions_text : R.string.user_guide_text);
                textView.setText(String.format(activity.getString(
                        R.string.sensor_failed_due_to_restart_dialog_text), instructionsText));
            }
        };
    }

    public static boolean shouldShowGeminiSensorFailedAlertTitle() {
        AlgorithmState algorithmState = ActivitiesConnections.instance().getCGMProvider().getCurrentAlgorithmState();
        // True only for these four algorithm states; any other state, including a null one, gives
        // false.
        return algorithmState == AlgorithmState.SensorFailedDueToResidualAberration ||
                algorithmState == AlgorithmState.SensorFailedDueToHighCountsAberration ||
                algorithmState == AlgorithmState.SensorFailedDueToLowCountsAberration ||
                algorithmState == AlgorithmState.SensorFailedDueToProgressiveSensorDecline;
    }

    private static DexDialogBuilder.OnCustomLayout getCallbackForSQLError() {
        return view -> {
            TextView textView = view.findViewById(R.id.sqlReinstall);
            Context context = view.getContext();
            String fendariaName = context.getString(R.string.notification_title);
            String packageName = context.getPackageName();
            CustomViewUtil.createHyperlink(textView, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // post queues the wipe on the view's message queue, so it runs after the click
                    // has been handled rather than inside the span callback.
                    widget.post(() -> wipeAppData(fendariaName, packageName));
                }
            });
        };
    }

    private static DexDialogBuilder.OnCustomLayout getCallbackForCalibrationTips(Activity activity) {
        return view -> {
            TextView tipsLink = view.findViewById(R.id.bg_meter_value_help_tip);
            // Tapping the tips link opens a second dialog on top of the current one, built with
            // the same activity.
            tipsLink.setOnClickListener(calibrationHelpTipsListener -> {
                DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(activity);
                dexDialogBuilder.setContentLayout(R.layout.dialog_bg_meter_value_tips,
                        calibrationHelpTipsLayoutView -> {
                    String unitString = MmolUtil.getLocalizedEgvUnits();
                    TextView errorText = calibrationHelpTipsLayoutView.findViewById(R.id.error_text);
                    // Fills the format with the localized value of 600 and its unit, then the
                    // localized value of 20 and its unit, in that order.
                    errorText.setText(String.format(activity.getString(R.string.main_screen_error_text_14),
                            MmolUtil.getLocalizedEgv(EGV_600), unitString,
                            MmolUtil.getLocalizedEgv(EGV_20), unitString));
                });
                dexDialogBuilder.setLoggingText(activity.getString(R.string.main_screen_error_new_bg_needed_help_text));
                dexDialogBuilder.show();
            });
        };
    }

    private static View.OnClickListener acknowledgeAndNavigateToConsentActivity(Activity activity, Runnable runnable) {
        return view -> {
            // Acknowledgement comes first, then the consent screen starts with the FromAlert extra
            // set to true, and only then is the runnable started on its own thread.
            DialogStorage.setCurrentAlertAcknowledged(true);
            Intent intent = new Intent(activity, DataConsentActivity.class);
            intent.putExtra("FromAlert", true);
            activity.startActivity(intent);
            if(runnable != null) {
                new Thread(runnable).start();
            }
        };
    }

    /**
     * This method will remove the bond to the fendaria device defined by the name provided and clear the app's data.
     *
     * @param appName The app name, this will be used to find the fendaria bluetooth device
     * @param packageName The package name of the app, this is used to clear the app's data.
     */
    static void wipeAppData(final String appName, final String packageName) {
        // The device lookup may return null, in which case unpairing is skipped and only the data
        // is cleared.
        BluetoothDevice bluetoothDevice = getFendariaBluetoothDeviceName(appName);
        unpairDevice(bluetoothDevice);

        try {
            // Runs the package manager's clear command for this package; an IOException from
            // starting the process is rethrown unchecked.
            Runtime.getRuntime().exec("pm clear " + packageName);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void unpairDevice(BluetoothDevice bluetoothDevice) {
        if(bluetoothDevice != null) {
            try {
                // removeBond is not part of the public BluetoothDevice API, so it is looked up by
                // name and invoked through reflection; any failure is wrapped in a
                // RuntimeException, which stops wipeAppData before the data is cleared.
                Method bondMethod = bluetoothDevice.getClass().getMethod("removeBond");
                bondMethod.invoke(bluetoothDevice);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static BluetoothDevice getFendariaBluetoothDeviceName(final String appName) {
        // getDefaultAdapter returns null on hardware without Bluetooth, so the lookup ends with no
        // device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if(adapter == null) {
            return null;
        }

        Set<BluetoothDevice> bluetoothDevices = adapter.getBondedDevices();
        // Returns the first bonded device whose name begins with appName, skipping devices with no
        // name; when several match, the set's iteration order decides which one is returned.
        if(!bluetoothDevices.isEmpty()) {
            for(BluetoothDevice device : bluetoothDevices) {
                String deviceName = device.getName();
                if(deviceName != null && deviceName.startsWith(appName)) {
                    return device;
                }
            }
        }
        return null;
    }

    private static void showSensorRemovalHelp(Activity activity) {
        DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(activity);
        dexDialogBuilder.setContentLayout(R.layout.dialog_stop_sensor_removal_archer);
        dexDialogBuilder.setLoggingText(activity.getString(R.string.sensor_failed_help1));
        dexDialogBuilder.show();
    }

    private static String getMessageToDisplayWithWedgeErrors() {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        Meter lastCalibration = cgmProvider.getLastCalibration();

        // Holds the newest BG entry of the current session, or null when the session has none.
        Meter inProgressCalLastBGEntered = null;
        List<Meter> metersFromCurrentSession = cgmProvider.getMetersFromCurrentSession();

        if(!metersFromCurrentSession.isEmpty()) {
            // The last element of the session list is taken as the latest entry.
            int lastMeterIndex = metersFromCurrentSession.size() - 1;
            inProgressCalLastBGEntered = metersFromCurrentSession.get(lastMeterIndex);
        }

        Meter meter = lastCalibration;
        if(inProgressCalLastBGEntered != null) {
            // Uses the session entry when there is no calibration or when its timestamp is the
            // same as or later than the calibration's; for example, entries at 1000 s and 1000 s
            // choose the session entry.
            if(lastCalibration == null || inProgressCalLastBGEntered.getMeterTimeStamp().getTimeInSeconds() >=
                    lastCalibration.getMeterTimeStamp().getTimeInSeconds()) {
                meter = inProgressCalLastBGEntered;
            }
        }

        Context context = TheApplicationContext.getApplicationContext();
        // Used unchanged when neither a calibration nor a session entry exists.
        String message = context.getString(R.string.notification_message_wedge_error);
        if(meter != null) {
            SystemTime currentSystemTime = SystemTime.getCurrentSystemTime();
            // The wedge window ends 15 minutes (900 seconds) after the chosen entry; an entry at
            // 1000 s gives an end time of 1900 s, shown in the device's short time format.
            SystemTime wedgeDisplayEndTime = meter.getMeterTimeStamp().addSeconds(TimeUnit.MINUTES.toSeconds(15));

            final String dialogString;
            final String shortDateFormat = DateFormat.getTimeFormat(context).format(new Date(TimeUnit.SECONDS.toMillis(wedgeDisplayEndTime.getTimeInSeconds())));
            dialogString = context.getResources().getString(R.string.notification_message_wedge, shortDateFormat);
            // Once now is past the end of the window, for example 1901 s against 1900 s, the
            // generic error text is shown; up to and including 1900 s the text naming the end time
            // is used.
            message = currentSystemTime.getTimeInSeconds() > wedgeDisplayEndTime.getTimeInSeconds() ? context.getResources().getString(R.string.notification_message_wedge_error) : dialogString;
        }
        return message;
    }
}
