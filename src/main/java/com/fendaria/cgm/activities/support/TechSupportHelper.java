/*
 * Carries out the support actions for the support screens: opening the dialer with the support
 * number, logging that number instead, or handing a prepared support email to an app chooser. Call
 * and email attempts are reported to business analytics before the new screen is started. When no
 * app can handle a call intent, an error dialog is shown instead of the dialer.
 */
package com.fendaria.cgm.activities.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.log.Log2;

import java.util.List;

public final class TechSupportHelper {
    /**
     * Read and trimmed once, when the class is first loaded, so every call and log line uses that
     * same value.
     */
    public static final String SUPPORT_PHONE_NUMBER = ActivitiesConfig.getFendariaPhoneNumber().trim();

    private TechSupportHelper() {
    }

    public static void callTechSupport(Activity activity) {
        Context applicationContext = activity.getApplicationContext();

        // see if at least ONE phone app is installed (the device not the emulator).
        Intent testIntent = new Intent(Intent.ACTION_CALL);
        // This number only serves the package query; it is never dialed.
        testIntent.setData(Uri.parse("tel:8005551212"));

        List<ResolveInfo> phoneIntentList = applicationContext.getPackageManager().queryIntentActivities(testIntent, 0);

        // Any app answering ACTION_CALL counts as a phone being present, yet the intent started is
        // ACTION_DIAL, which opens the dialer with the number filled in rather than placing the
        // call.
        if (!phoneIntentList.isEmpty()) {
            String action = "tel:" + SUPPORT_PHONE_NUMBER;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(action));

            ActivitiesConnections.instance().getBusinessAnalytics().logCalledTechSupport();
            activity.startActivity(intent);
        } else {
            showDialogNoPhoneAvailable(activity);
        }
    }

    public static void logTechSupport(Activity activity) {
        Log2.info(activity.getClass().getSimpleName(), "Called Support: " + SUPPORT_PHONE_NUMBER);
    }

    private static void showDialogNoPhoneAvailable(Activity activity) {
        DexDialogBuilder builder = new DexDialogBuilder(activity);
        builder.setContentTexts(new int[]{R.string.alert_error_title, R.string.err_no_phone_app});
        builder.setPositiveButton(activity.getString(R.string.button_text_ok), null);
        builder.setLoggingText(activity.getString(R.string.err_no_phone_app));
        builder.show();
    }

    public static void emailSupport(Activity activity, String emailAddress) {
        Context applicationContext = activity.getApplicationContext();

        ActivitiesConnections.instance().getBusinessAnalytics().logEmailedTechSupport();
        Intent emailIntent = EmailBuilder.createEmailIntent(applicationContext, emailAddress);

        // Bring up the email selector
        activity.startActivity(Intent.createChooser(emailIntent, applicationContext.getString(R.string.t_get_email_client)));
    }
}
