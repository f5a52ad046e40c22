/*
 * Shows one share follower, looked up by the subscription ID in the launching intent, and lets the
 * user rename them, toggle trend-graph access, pause or resume sharing, or remove them. Each
 * server change runs on a separate thread: the trend switch starts its own thread, and
 * confirmation prompts start one on their positive button. After a successful change,
 * refreshFollowerInfo reloads the follower list from the server, re-reads m_follower and redraws
 * every section through refreshUI on the UI thread. The sharing button and the toggle action both
 * branch on the follower's current state, and only Active and PausedByPublisher offer an action.
 * Failures are reported as red toasts, and the trend switch is reset to the stored permission.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.DexFollowerSettingsList;
import com.fendaria.cgm.activities.controls.DexListEditTextView;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import java.util.FormatFlagsConversionMismatchException;
import java.util.UUID;

/**
 * Activity that displays information about the selected follower.
 */
public class EditFollowerActivity extends Activity
{
    /**
     * Obtained in the constructor, before onCreate, from the shared component registry.
     */
    private ShareService m_shareService;
    /**
     * The displayed follower. It is replaced by the result of every successful refresh and is
     * never null after readFollowerFromDatabase returns.
     */
    private Follower m_follower;
    /**
     * Overlay shown together with the progress bar while a server call runs.
     */
    private LinearLayout m_linearLayout;
    private ProgressBarCircularIndeterminate m_progressBar;
    private DexListEditTextView m_nicknameEditText;

    /**
     * Field initialisation happens here, so the share component must already be registered when
     * Android instantiates the activity.
     */
    public EditFollowerActivity() {
        m_shareService = ActivitiesConnections.instance().getShareComponent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit_follower);

        Intent intent = getIntent();
        String subscriptionIDString = intent.getStringExtra("subscriptionID");
        // A missing or malformed subscriptionID extra makes this throw, so the activity cannot
        // start without a valid UUID string.
        UUID subscriptionID = UUID.fromString(subscriptionIDString);
        readFollowerFromDatabase(subscriptionID);

        // Runs before the fields below are assigned; this works because the listeners it installs
        // read those fields only when they fire later.
        refreshUI();
        m_linearLayout = findViewById(R.id.foreground);
        m_progressBar = findViewById(R.id.progressBar);
        m_nicknameEditText = findViewById(R.id.id_name);
        m_nicknameEditText.setAppiumIDs(R.id.id_name_cell, R.id.id_nickname, R.id.id_name, R.id.id_edit_name);
    }

    private void readFollowerFromDatabase(final UUID subscriptionID) {

        // An ID absent from the list is treated as a programming error and stops the activity with
        // an IllegalArgumentException.
        m_follower = getFollower(subscriptionID);
        if (m_follower == null) {
            throw new IllegalArgumentException("Developer error: " + getClass().getSimpleName() +
                    " was given a subscriptionID (" + subscriptionID + ") that was not present in the database's list of Followers. ");
        }
    }

    private Follower getFollower(final UUID subscriptionID) {
        // Linear scan that returns the first follower whose subscription ID matches, or null if
        // none does.
        for (Follower follower : m_shareService.listFollowers()) {
            if (follower.getSubscriptionID().equals(subscriptionID)) {
                return follower;
            }
        }
        return null;
    }

    public void makeNicknameTappable() {
        m_nicknameEditText.makeTappable();
    }

    private void refreshFollowerInfo()
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        // Refreshes the list from the server first, so the re-read below picks up the change just
        // made. If the follower is no longer listed, the re-read throws IllegalArgumentException.
        m_shareService.listFollowersFromServer();
        readFollowerFromDatabase(m_follower.getSubscriptionID());
        refreshUI();
    }

    private void refreshUI() {
        // Callers include worker threads, so every section is rebuilt on the UI thread from the
        // current m_follower.
        runOnUiThread(() -> {
            setupToolbar();
            setupNicknameField();
            setupSubText();
            setupTrendGraphSwitch();
            setupSharingToggleButton();
            setupSettingsList();
        });
    }

    private void setupToolbar() {
        DexBackButtonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(m_follower.getName());
    }

    private void setupNicknameField() {
        DexListEditTextView editTextView = findViewById(R.id.id_name);
        editTextView.setText(m_follower.getName());
        editTextView.setOnSave(new DexListEditTextView.OnSaveListener()
        {
            @Override
            protected boolean onSave(String value) {
                // An empty nickname is rejected with a dialog; returning false tells the edit view
                // the save did not happen.
                if (value.isEmpty()) {
                    showErrorMessage(getResources().getString(R.string.share_screen_text_27_title),
                            getResources().getString(R.string.share_screen_text_27));
                    return false;
                }

                // An unchanged nickname only shows a no-changes toast and makes no server call.
                if (value.equals(editTextView.getOldText())) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), EditFollowerActivity.this.getResources().getString(R.string.account_edit_no_changes), Toast.LENGTH_SHORT).show());
                    return false;
                }
                return saveNicknameOnServer(value);
            }
        });
    }


    /**
     * Posted to the UI thread so it can be called from worker threads. A null title leaves the
     * dialog untitled.
     */
    final void showErrorMessage(@Nullable String title, String... messages) {
        runOnUiThread(() -> {
            DexDialogBuilder dialogBuilder = new DexDialogBuilder(EditFollowerActivity.this);
            dialogBuilder
                    .setContentTexts(messages)
                    .setLoggingText(getString(R.string.share_screen_text_58));
            if (null != title) {
                dialogBuilder.setTitle(title);
            }
            dialogBuilder.show();
        });
    }

    private void setupSubText() {
        TextView emailTextView = findViewById(R.id.id_email);
        emailTextView.setText(m_follower.getEmail());

        String name = m_follower.getName();

        // Both captions insert the follower's name into a format string resource.
        String format = String.format(getString(R.string.share_screen_text_71), name);
        TextView nameTextView = findViewById(R.id.id_name_when_text);
        nameTextView.setText(format);

        TextView otherNameTextView = findViewById(R.id.id_name_name_text);
        String format1 = String.format(getString(R.string.share_screen_text_72), name);
        otherNameTextView.setText(format1);
    }

    private void setupTrendGraphSwitch() {
        Switch switchButton = findViewById(R.id.id_trend_graph_switch);
        switchButton.setChecked(m_follower.hasTrendPermission());
        switchButton.setOnCheckedChangeListener((compoundButton, b) -> {
            // Skips any change that already matches the stored permission. This stops the
            // programmatic setChecked calls from refreshUI and from the failure reset in
            // saveTrendGraphAccess from starting another request. Example: the permission is
            // false, a save to true fails, the switch is reset to false, and the guard returns.
            if (b == m_follower.hasTrendPermission()) {
                return;
            }
            m_linearLayout.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
            // The server call runs on a new thread, and the overlay and spinner are hidden
            // afterward whether it succeeded or failed.
            Runnable updateFollowerRunnable = () -> {
                EditFollowerActivity.this.saveTrendGraphAccess(b);
                EditFollowerActivity.this.runOnUiThread(() -> {
                    m_progressBar.setVisibility(View.INVISIBLE);
                    m_linearLayout.setVisibility(View.INVISIBLE);
                });
            };
            new Thread(updateFollowerRunnable).start();
        });

        View trendCellView = findViewById(R.id.id_trend_graph_cell);
        // Tapping anywhere in the cell flips the switch, which goes through the same listener as a
        // direct toggle.
        trendCellView.setOnClickListener(view -> {
            boolean newValue = !switchButton.isChecked();
            switchButton.setChecked(newValue);
        });
    }

    private void setupSharingToggleButton() {
        Button toggleSharingButton = findViewById(R.id.toggle_sharing_button);
        // Uses the same state-to-label mapping as onClickToggleSharing; the button is hidden for
        // any other state, since nothing can be toggled.
        switch (m_follower.getState()) {
            case Active:
                toggleSharingButton.setText(R.string.share_screen_text_64);
                toggleSharingButton.setVisibility(View.VISIBLE);
                break;
            case PausedByPublisher:
                toggleSharingButton.setText(R.string.share_screen_text_65);
                toggleSharingButton.setVisibility(View.VISIBLE);
                break;
            default:
                toggleSharingButton.setVisibility(View.GONE);
                break;
        }
    }

    private void setupSettingsList() {
        DexFollowerSettingsList followerSettingsList = findViewById(R.id.follower_settings_list);
        followerSettingsList.setFollower(m_follower);
        followerSettingsList.setTrendAccessViewVisible(false);
    }

    /**
     * Runs on the worker thread started by the switch listener.
     */
    private void saveTrendGraphAccess(final boolean enabled) {
        ToastHelper toastHelper = new ToastHelper(EditFollowerActivity.this);

        try {
            m_shareService.updateFollowerTrendGraphPermission(m_follower.getSubscriptionID(), enabled);
            refreshFollowerInfo();
            toastHelper.showGreenCheckToast(R.string.toast_updating_follower);
            // On success, skips the switch reset below because refreshFollowerInfo has already
            // redrawn it from server data.
            return;
        } catch (ServerUnreachableWSException ex) {
            toastHelper.showRedXToast(R.string.toast_no_internet);

        } catch (UnknownWSException | ServiceUnavailableWSException ex) {
            toastHelper.showRedXToast(R.string.toast_server_error);
        }

        // After a failure, the switch returns to the stored permission so the UI does not show an
        // unsaved value.
        runOnUiThread(() -> {
            Switch trendGraphSwitch = findViewById(R.id.id_trend_graph_switch);
            trendGraphSwitch.setChecked(m_follower.hasTrendPermission());
        });
    }


    final boolean saveNicknameOnServer(String nickname) {
        // Stays false on a duplicate name or any service exception, so the edit view keeps its old
        // text.
        boolean success = false;
        runOnUiThread(() -> {
            m_progressBar.setVisibility(View.VISIBLE);
            m_linearLayout.setVisibility(View.VISIBLE);
        });
        ToastHelper toastHelper = new ToastHelper(EditFollowerActivity.this);
        try {
            // Rejects a nickname already used by another follower before calling the server.
            if (m_shareService.doesFollowerExistByName(nickname)) {
                toastHelper.showRedXToast(R.string.toast_follower_already_exists);

            } else {
                m_shareService.updateFollowerName(m_follower.getContactID(), m_follower.getEmail(), nickname);
                refreshFollowerInfo();
                toastHelper.showGreenCheckToast(R.string.toast_updating_follower);
                success = true;
            }
        } catch (ServerUnreachableWSException ex) {
            toastHelper.showRedXToast(R.string.toast_no_internet);

        } catch (ServiceUnavailableWSException | UnknownWSException ex) {
            toastHelper.showRedXToast(R.string.toast_server_error);
        }
        // Hides the overlay on every path, including failures.
        runOnUiThread(() -> {
            m_progressBar.setVisibility(View.INVISIBLE);
            m_linearLayout.setVisibility(View.INVISIBLE);
        });
        return success;
    }

    public void onClickRemoveFollower(View view) {
        try {
            // If String.format fails on the follower's name, the mismatch is logged and no prompt
            // is shown.
            showConfirmationPrompt(String.format(getString(R.string.dex_share_remove_question), m_follower.getName()), R.string.share_screen_text_66, this::removeFollower);
        } catch (FormatFlagsConversionMismatchException exception) {
            Log2.i(EditFollowerActivity.class.getCanonicalName(), "Failure from follower name: " + m_follower.getName() + " " + exception.getMessage());
        }   // End of try/catch
    }

    public void onClickToggleSharing(View view) {

        int buttonTextResourceId;
        String dialogTitle;

        // The state is read at tap time. Example: for Active, the prompt asks to pause, uses the
        // pause label and runs toggleFollowerSharing.
        switch (m_follower.getState()) {
            case Active:
                buttonTextResourceId = R.string.share_screen_text_64;
                dialogTitle = String.format(getString(R.string.dex_share_pause_question), m_follower.getName());
                break;

            case PausedByPublisher:
                buttonTextResourceId = R.string.share_screen_text_65;
                dialogTitle = String.format(getString(R.string.dex_share_resume_question), m_follower.getName());
                break;

            default:
                // Returns without a prompt for states that cannot be toggled.
                return;
        }

        // toggleFollowerSharing re-reads the state when it runs on the worker thread.
        showConfirmationPrompt(dialogTitle, buttonTextResourceId, this::toggleFollowerSharing);
    }

    private void removeFollower() {
        ToastHelper toastHelper = new ToastHelper(EditFollowerActivity.this);
        try {
            // Runs on the prompt's worker thread. Success does not refresh the list; instead the
            // activity finishes shortly afterward.
            m_shareService.removeFollower2(m_follower.getContactID());
            toastHelper.showGreenCheckToast(R.string.toast_removing_follower);
            runOnUiThread(() -> {
                // The Handler is created inside runOnUiThread so it binds to the main looper. The
                // 500 ms delay leaves time for the success toast to appear before the activity
                // closes.
                new Handler().postDelayed(this::finish, 500);
            });
        } catch (ServerUnreachableWSException ex) {
            toastHelper.showRedXToast(R.string.toast_no_internet);

        } catch (UnknownWSException | ServiceUnavailableWSException ex) {
            toastHelper.showRedXToast(R.string.toast_server_error);

        } catch (ContactAlreadyDeletedWSException ex) {
            // A follower already deleted on the server gets its own toast, and the activity stays
            // open.
            toastHelper.showRedXToast(R.string.toast_follower_already_removed);
        }
    }

    private void toggleFollowerSharing() { // For pausing and unpausing.
        ToastHelper toastHelper = new ToastHelper(EditFollowerActivity.this);
        try {

            // Active pauses and PausedByPublisher resumes. Each path refreshes before its success
            // toast, so the button label reflects the new state.
            switch (m_follower.getState()) {
                case Active:
                    m_shareService.pauseFollower2(m_follower.getSubscriptionID());
                    refreshFollowerInfo();
                    toastHelper.showGreenCheckToast(R.string.toast_stopping_sharing);
                    break;
                case PausedByPublisher:
                    m_shareService.resumeFollower2(m_follower.getSubscriptionID());
                    refreshFollowerInfo();
                    toastHelper.showGreenCheckToast(R.string.toast_starting_sharing);
                    break;
                default:
                    // Reached only if the prompt ran for a state whose button should have been
                    // hidden; only a log entry is written.
                    Log2.e("SHARE", "Developer Error: Toggle Sharing button was visible even though we were not in a toggleable state. The state was: "
                            + m_follower.getState().name());
            }

        } catch (ServerUnreachableWSException ex) {
            toastHelper.showRedXToast(R.string.toast_no_internet);

        } catch (UnknownWSException | ServiceUnavailableWSException exception) {
            toastHelper.showRedXToast(R.string.toast_server_error);

        } catch (SubscriptionNotPausableStateWSException ex) {
            // These two server errors are reported separately: a subscription that cannot be
            // paused, and one that is not currently paused.
            toastHelper.showRedXToast(R.string.toast_stop_sharing_error);

        } catch (SubscriptionNotPausedWSException ex) {
            toastHelper.showRedXToast(R.string.toast_start_sharing_error);
        }
    }

    /**
     * The dialog can be cancelled, and the cancel button has no listener, so it only closes the
     * dialog.
     */
    private void showConfirmationPrompt(String title, int positiveButtonTextResourceId, final Runnable runnable) {
        DexDialogBuilder dialogBuilder = new DexDialogBuilder(EditFollowerActivity.this);

        dialogBuilder.setCancelable();
        dialogBuilder.setContentText(title);
        dialogBuilder.setNegativeButton(R.string.button_text_cancel, null);
        dialogBuilder
                .setPositiveButton(positiveButtonTextResourceId, (View view) ->
                        (new Thread(runnable)).start())
                .setPositiveButtonIsDestructive()
                .setLoggingText(getString(R.string.toast_updating_follower))
                .show();
    }
}
