/*
 * Builds and shows a dialog telling the user to log in again, after logging an error. Its content
 * has a button that calls tech support. The positive button closes the current activity and opens
 * the web login screen. The negative button only dismisses the dialog. The Dialog that was shown
 * is returned to the caller.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.support.TechSupportHelper;
import com.fendaria.cgm.log.Log2;

public final class ChangePasswordHelper
{
    private ChangePasswordHelper()
    {

    }

    public static Dialog showPasswordChangedDialog(final Activity activity)
    {
	    Log2.error("UserInterface", "Showing password-changed dialog!");

        DexDialogBuilder builder = new DexDialogBuilder(activity);

        builder.setTitle(R.string.login_again_screen_title);
        builder.setContentLayout(R.layout.dialog_password_changed, view ->
                view.findViewById(R.id.call_tech_support_button)
                        .setOnClickListener(v -> TechSupportHelper.callTechSupport(activity))
        ).setPositiveButton(R.string.login_again_screen_button1, view -> {
            activity.finish();
            Intent intent = new Intent(activity, WebLoginActivity.class);
            // CLEAR_TOP removes any activities stacked above an existing login activity, so the
            // user lands on that login screen rather than a copy above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }).setNegativeButton(R.string.login_again_screen_button3, null).setLoggingText(activity.getString(R.string.dex_login_screen_password_hint));
        return builder.show();
    }
}
