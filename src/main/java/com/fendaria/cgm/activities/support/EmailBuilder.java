/*
 * Builds a send intent for a support email whose body holds the user's account details, app and
 * device information and a timestamp. The static createEmailIntent reads user values from the CGM
 * provider reached through ActivitiesConnections and label texts from the context's resources,
 * then joins them line by line into one string. The caller supplies the recipient, and the intent
 * names no target app, so callers such as TechSupportHelper wrap it in a chooser.
 */
package com.fendaria.cgm.activities.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class EmailBuilder
{
    /**
     * Private, so the class is used only through its static method.
     */
    private EmailBuilder()
    {

    }

    /**
     * Returns an ACTION_SEND intent whose single recipient is emailAddress, placed into a one-item
     * array as given.
     */
    public static android.content.Intent createEmailIntent(Context context, String emailAddress)
    {
        Resources resources = context.getResources();

        String currentDateAndTime = "";
        // Follows the device's clock setting: for 14:05 on March 3 in an English locale, 24-hour
        // time gives "Mar 03, 14:05" and 12-hour time gives "Mar 03, 02:05", with no AM/PM marker.
        if (android.text.format.DateFormat.is24HourFormat(context))
        {
            // 24 hour format.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
            currentDateAndTime = sdf.format(new Date());
        }
        else
        {
            // Default format, 12 hour format
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, hh:mm", Locale.getDefault());
            currentDateAndTime = sdf.format(new Date());
        }

        String emailBody = "";

        // Body of the E-mail.
        emailBody += "**" + ActivitiesConnections.instance().getCGMProvider().getKeyValues().getUserDisplayName() + ", ";
        emailBody += resources.getString(R.string.help_menu_text_72);
        emailBody += "**" + "\n";
        emailBody += "\n";
        emailBody += resources.getString(R.string.help_menu_text_73) + ":" + "\n";
        emailBody += "\n";
        emailBody += resources.getString(R.string.help_menu_text_74) + ":" + "\n";
        emailBody += "\n";
        emailBody += resources.getString(R.string.account_edit_name) + ": " + ActivitiesConnections.instance().getCGMProvider().getKeyValues().getUserDisplayName() + "\n";
        emailBody += resources.getString(R.string.dex_login_screen_username_hint) + ": " + ActivitiesConnections.instance().getCGMProvider().getKeyValues().getUsername() + "\n";
        emailBody += resources.getString(R.string.dex_settings_email) + ": " + ActivitiesConnections.instance().getCGMProvider().getKeyValues().getUserEmail() + "\n";
        emailBody += resources.getString(R.string.dex_settings_software_number) + ": " + ActivitiesConnections.instance().getCGMProvider().getKeyValues().getSoftwareNumber() + "\n";
        emailBody += resources.getString(R.string.help_menu_text_6) + ": 1.5.0.5" + "\n";
        emailBody += resources.getString(R.string.help_menu_text_77) + ": " + Build.MODEL;
        // The UDI line is added only when this build flag is on; its leading newline sits inside
        // the branch, so no blank line is left when the flag is off.
        if (ActivitiesConfig.IS_G6_US_ENABLED)
        {
            emailBody += "\n";
            emailBody += resources.getString(R.string.help_menu_text_7) + ": " + resources.getString(R.string.udi);
        }
        emailBody += "\n";
        emailBody += resources.getString(R.string.help_menu_text_78) + ": " + Build.VERSION.RELEASE + "\n";
        // The timestamp was taken at the start of the method, so it records when the intent was
        // built, not when the mail is sent.
        emailBody += resources.getString(R.string.help_menu_text_79) + ": " + currentDateAndTime + "\n";

        final String subject = resources.getString(R.string.help_menu_text_71);

        android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

        // E-mail content type.
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }
}
