package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.app.Dialog;

import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.model.enums.AlertKind;

/**
 * Simple creation and modification of dialogs, wraps up the internal data
 * storage of the dialogs.
 * <p>
 * This class only supports Activity owned dialogs.
 * <p>
 * All functions should be stateless, storing all information they need
 * in the underlying data storage class.
 */
public final class DialogCreator {

    /**
     * One storage instance shared by every Activity for the whole process. It holds all the state,
     * so the methods here keep none of their own.
     */
    private static DialogStorage s_dialogStorage = new DialogStorage();

    private DialogCreator() {
    }

    /**
     * Determine whether Activity has active dialogs,
     * basically based on simple internal storage.
     *
     * @return whether activity has active dialogs.
     */
    public static boolean areAlertsActive() {
        // Means storage holds a current dialog, whether or not that dialog is still showing.
        return (null != s_dialogStorage.getCurrentDialog());
    }

    /**
     * When an Activity dies so must the dialogs associated with it to
     * prevent leaks.
     *
     * @param activity Which Activity is currently dying
     */
    public static void dismissDialogForActivityOnDestroy(Activity activity) {
        Dialog dialog = s_dialogStorage.getCurrentDialog();

        // Check if dialog if OK
        if (dialog == null || dialog.getOwnerActivity() == null) {
            return;
        }

        // Check if Activity is OK
        if (!dialog.getOwnerActivity().equals(activity)) {
            return;
        }

        // Check if Dialog is active
        if (!dialog.isShowing()) {
            return;
        }

        // We want to stop any sounds and force the destroy
        // when we exit our Activity
        VolumeManipulator.stopSound();
        // The listener is removed before dismissing, so onDialogDismissed is not called. The
        // current dialog is then removed from storage directly.
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        s_dialogStorage.deleteCurrentDialog();
    }

    /**
     * Creates or adds a dialog for a given Alert, based on storage rules.
     *
     * @param activity The activity passed in will be associated with the
     *                 dialog
     * @param alertKind The type of alert we will be displaying. This will be
     *                 mapped to the internal alert representation system.
     * @param dismissAction The action handed to the dialog helper along with
     *                      the dialog
     */
    public static void createDialogForAlert(final Activity activity,
                                            AlertKind alertKind,
                                            final Runnable dismissAction
    ) {
        final AlertDialogType dialogType =
                AlertDialogType.fromAlertKind(alertKind);

        // An unmapped kind does nothing: no dialog is created and no sound is stopped.
        if (dialogType == null) {
            return;
        }

        Dialog dialog = AlertDialogHelper.createAlertDialog(activity, dialogType, dismissAction);
        // The helper may return null, and in that case nothing is stored.
        if (dialog != null) {
            // Configure dialog and store it
            dialog.setOnDismissListener(dialogInterface ->
                s_dialogStorage.onDialogDismissed(dialogType, dialog)
            );

            // Add/Create
            s_dialogStorage.addOrReplaceDialog(dialogType, dialog);
        }
    }

    /**
     * Special dialog that is called up when there is a SQL error.
     *
     * @param activity the activity associated weith the dialog
     */
    public static void createSQLErrorDialog(Activity activity) {
        // Unlike createDialogForAlert, this sets no dismiss listener, so storage gets no
        // onDialogDismissed call when the dialog closes.
        Dialog sqlDialog = AlertDialogHelper.createAlertDialog(
                activity,
                AlertDialogType.SQLError,
                null
        );

        if (sqlDialog != null) {
            s_dialogStorage.addOrReplaceDialog(AlertDialogType.SQLError, sqlDialog);
        }
    }

    /**
     * Removes a given dialog associated with the alert type.
     *
     * @param alertKind The type of alert we will be removing Dialog for.
     */
    public static void cancelDialogForAlert(AlertKind alertKind) {
        final AlertDialogType dialogType =
                AlertDialogType.fromAlertKind(alertKind);

        if (dialogType == null) {
            return;
        }

        // The sound is stopped even if storage holds no dialog of this type.
        VolumeManipulator.stopSound();
        s_dialogStorage.deleteDialog(dialogType);
    }

    /**
     * Clears all dialogs from the DialogStorage data structure at once.
     */
    public static void clearAlerts() {
        VolumeManipulator.stopSound();
        s_dialogStorage.clear();
    }

}
