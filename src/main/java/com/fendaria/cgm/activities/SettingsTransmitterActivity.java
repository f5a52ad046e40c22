/*
 * Shows the paired transmitter's details and lets the user pair a new transmitter or choose a
 * graph height of 300 or 400. Each onResume reads TransmitterInfo from the CGM provider held by
 * ActivitiesConnections and writes each value into the end text of a DexListNavView row, with a
 * triple-dash placeholder when details are not available. Clicks reach onClickNavigate, which
 * dispatches on the clicked view's id. If a sensor session is running, pairing goes through a
 * stop-session dialog first, and both paths then continue to barcode scanning or the sensor-code
 * intro, depending on ActivitiesConfig.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.SystemTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SettingsTransmitterActivity extends Activity {

    /**
     * The two graph-height rows act as a radio pair: each click sets the checked image on one row
     * and the unchecked image on the other, so both rows are kept as fields.
     */
    private DexListNavView m_navView300;
    private DexListNavView m_navView400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_transmitter);

        m_navView300 = findViewById(R.id.settings_graph_height_300_mgdl);
        m_navView400 = findViewById(R.id.settings_graph_height_400_mgdl);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the rows reflect the provider's current state;
        // the serial number is shown even when isDetailsAvailable is false.
        TransmitterInfo transmitterInfo = ActivitiesConnections.instance().getCGMProvider().getTransmitterInfo();
        setNavEndText(R.id.settings_transmitter_sn, transmitterInfo.getTransmitterId().toString());
        if (transmitterInfo.isDetailsAvailable()) {
            setNavEndText(R.id.settings_transmitter_ab, formatAbString(TransmitterInfo.calculateAb(transmitterInfo)));
            setNavEndText(R.id.settings_transmitter_activated_on, formatActivatedOn(transmitterInfo.getActivatedOn()));
            setNavEndText(R.id.settings_transmitter_firmware, transmitterInfo.getTransmitterVersion());
            setNavEndText(R.id.settings_transmitter_software_number, transmitterInfo.getSoftwareNumber());
        } else {
            // All four detail rows fall back to the same placeholder, so values written by an
            // earlier resume are overwritten.
            setNavEndText(R.id.settings_transmitter_ab, getString(R.string.dex_common_triple_dashes));
            setNavEndText(R.id.settings_transmitter_activated_on, getString(R.string.dex_common_triple_dashes));
            setNavEndText(R.id.settings_transmitter_firmware, getString(R.string.dex_common_triple_dashes));
            setNavEndText(R.id.settings_transmitter_software_number, getString(R.string.dex_common_triple_dashes));
        }
    }

    /**
     * Converts the SystemTime from calculateAb to a Date by scaling seconds to milliseconds (1,000
     * seconds becomes 1,000,000 ms), then formats it with the pattern from resources in the
     * default locale.
     */
    private String formatAbString(SystemTime ab) {
        String abTimeFormat = getString(R.string.dex_settings_ab_pattern);
        return new SimpleDateFormat(abTimeFormat, Locale.getDefault()).format(new Date(TimeUnit.SECONDS.toMillis(ab.getTimeInSeconds())));
    }

    /**
     * Uses the device's date-only format, so the activation row shows no time of day.
     */
    private String formatActivatedOn(SystemTime time) {
        Date startDate = new Date(TimeUnit.SECONDS.toMillis(time.getTimeInSeconds()));
        return DateFormat.getDateFormat(this).format(startDate);
    }

    /**
     * Looks the row up by id on each call rather than caching it; the id must name a
     * DexListNavView in the current layout.
     */
    private void setNavEndText(int resourceId, String endText) {
        DexListNavView navView = findViewById(resourceId);
        navView.setEndText(endText);
    }

    public void onClickNavigate(View view) {
        if (R.id.settings_transmitter_pair_new == view.getId()) {
            // A known insertion time means a sensor session is running, so the stop-session dialog
            // is shown instead of going straight to pairing.
            if (ActivitiesConnections.instance().getCGMProvider().getSensorInsertionTime() != SystemTime.Unknown) {
                displayStopSessionDialog();
            } else if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                loadActivity(TransmitterSnScanActivity.class);

            } else {
                launchSensorCodeIntroWithExtra();
            }
        } else if (R.id.settings_graph_height_300_mgdl == view.getId()) {
            m_navView300.setStartImage(R.drawable.ic_radio_button_checked);
            m_navView400.setStartImage(R.drawable.ic_radio_button_unchecked);

            // The chosen height is stored in the provider's key values first, and
            // saveGraphHeightSetting is then called on the share component.
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setGraphHeight(300);
            ActivitiesConnections.instance().getShareComponent().saveGraphHeightSetting();
        } else if (R.id.settings_graph_height_400_mgdl == view.getId()) {
            m_navView300.setStartImage(R.drawable.ic_radio_button_unchecked);
            m_navView400.setStartImage(R.drawable.ic_radio_button_checked);

            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setGraphHeight(400);
            ActivitiesConnections.instance().getShareComponent().saveGraphHeightSetting();
        }
    }

    /**
     * Three HTML-formatted paragraphs explain the stop; only the destructive positive button acts,
     * and the negative button's listener does nothing.
     */
    private void displayStopSessionDialog(){
        new DexDialogBuilder(this)
                .setContentTexts(new Spanned[]{
                        getSpannedText(R.string.dex_settings_stop_sensor_to_pair_tx),
                        getSpannedText(R.string.sensor_cannot_be_restarted_message),
                        getSpannedText(R.string.main_screen_text_31)})
                .setPositiveButton(R.string.dex_settings_stop_sensor,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sensor is stopped at the current system time before the same
                                // routing that is used when no session is running.
                                ActivitiesConnections.instance().getCGMProvider().stopSensor(SystemTime.getCurrentSystemTime());
                                if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                                    loadActivity(TransmitterSnScanActivity.class);
                                } else {
                                    launchSensorCodeIntroWithExtra();
                                }

                            }
                        })
                .setPositiveButtonIsDestructive()
                .setNegativeButton(R.string.button_text_cancel, new View.OnClickListener() {
                    @Override public void onClick(View view) {}
                })
                .setLoggingText(getString(R.string.main_screen_text_29))
                .setTitle(R.string.main_screen_text_29)
                .show();
    }

    /**
     * Parses the string resource as HTML so its markup renders as styled spans; the SDK level
     * decides which getString overload is used.
     */
    private Spanned getSpannedText(int resourceId) {
        Spanned spannedText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedText = Html.fromHtml(getString(resourceId, 0));
        } else {
            spannedText = Html.fromHtml(getString(resourceId));
        }
        return spannedText;
    }

    /**
     * Unlike loadActivity, this launch carries a FromPairNewTransmitter extra set to true.
     */
    private void launchSensorCodeIntroWithExtra() {
        Intent intent = new Intent(this, SensorCodeIntroActivity.class);
        intent.putExtra("FromPairNewTransmitter", true);
        startActivity(intent);
    }

    private void loadActivity(Class<?> clazz){
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }
}
