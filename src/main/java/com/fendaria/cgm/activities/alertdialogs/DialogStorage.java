/*
 * Tracks at most one alert dialog per AlertDialogType and remembers the last one stored as
 * current. Storing a dialog for a type first dismisses the one it replaces, and logs that dialog's
 * disappearance unless the static acknowledged flag, shared by all instances, is set. Deleting
 * stores null through the same path, so the type stays as a key with no dialog.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Dialog;
import android.support.annotation.Nullable;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.HashMap;

public class DialogStorage {
    private static final String TAG = "DialogStorage";

    private static boolean s_currentAlertAcknowledged = false;

    private HashMap<AlertDialogType, Dialog> m_dialogs = new HashMap<>();
    private Dialog m_currentDialog = null;
    private AlertDialogType m_currentDialogAlertype = null;

    public void addOrReplaceDialog(AlertDialogType alertDialogType, Dialog dialog) {
        Dialog existingDialog = m_dialogs.get(alertDialogType);
        if (existingDialog != null) {
            if (!s_currentAlertAcknowledged) {
                TechSupportLogger.logAlertDialogDisappearing(alertDialogType.toString(), -1L);
            }
            if (existingDialog.isShowing()) {
                try {
                    // Whatever dismiss throws, the replacement below is still stored.
                    existingDialog.dismiss();
                }
                catch (Exception ex) {
                    // Handle case where dialog was cleared during activity transition
                    Log2.error(TAG, "Dialog cleared during activity transition");
                }
            }
        }

        m_dialogs.put(alertDialogType, dialog);
        m_currentDialog = dialog;
        m_currentDialogAlertype = alertDialogType;
    }

    @Nullable
    public Dialog getCurrentDialog() {
        // Returns the current dialog only while it is still a value in the map; after clear() or a
        // deletion it reports null and resets m_currentDialog.
        if (!m_dialogs.isEmpty()) {
            for (Dialog dialog : m_dialogs.values()) {
                if (dialog != null && dialog.equals(m_currentDialog)) {
                    return dialog;
                }
            }
        }

        m_currentDialog = null;
        return null;
    }

    public void deleteCurrentDialog() {
        deleteDialog(m_currentDialogAlertype);
    }

    public void deleteDialog(AlertDialogType dialogType) {
        addOrReplaceDialog(dialogType, null);
    }

    public void onDialogDismissed(AlertDialogType alertDialogType, Dialog dismissedDialog) {
        Dialog storedDialog = m_dialogs.get(alertDialogType);

        // Reference comparison, so a late dismiss callback from a dialog that was already replaced
        // leaves its successor in place.
        if (storedDialog == dismissedDialog) {
            deleteDialog(alertDialogType);
        }
    }

    public void clear() {
        m_dialogs.clear();
    }

    public static void setCurrentAlertAcknowledged(boolean currentAlertAcknowledged) {
        s_currentAlertAcknowledged = currentAlertAcknowledged;
    }
}
