/*
 * Collects a follower's name and email for the first step of the invitation wizard, checks them
 * locally, then checks the name against the server before moving on. onClickNext validates on the
 * UI thread and hands the stripped name and email to doServerValidation on a new worker thread.
 * That method stores them in the shared FollowerInvitationData singleton and, after a toast and a
 * 500 ms delay, starts FollowerInvitationTrendGraphActivity. The contacts picker only fills the
 * three text fields, so the user still presses next. Error dialogs are posted to the UI thread, so
 * either thread can raise them.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import java.util.regex.Pattern;

public class FollowerInvitationNameAndEmailActivity extends FollowerInvitationBaseActivity {

    // Follows the RFC 2822 standard for email addresses except for UNICODE characters
    private static final Pattern RFC_2822 = Pattern.compile(
            "^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
            "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$");

    /**
     * Shown while the server check runs, and hidden from the worker thread through runOnUiThread
     * once doServerValidation returns, whatever the outcome.
     */
    private ProgressBarCircularIndeterminate m_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView btnInviteFromContacts = findViewById(R.id.id_add_a_follower_get_text);
        // The listener is set again on every resume; setting it replaces the previous one, so
        // there is still a single handler.
        btnInviteFromContacts.setOnClickListener(btn -> onClickInviteFromContacts());
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_follower_invitation_name_and_email;
    }

    @Override
    public void finish() {
        // Clearing before super.finish means backing out of this first step throws away whatever
        // this wizard run has stored in the shared data.
        FollowerInvitationData.clearInstance();
        super.finish();
    }

    /**
     * Invoked when next button clicked
     *
     * @param view View
     */
    public void onClickNext(View view) {
        final String follower_name = getStringFromTextField(R.id.id_add_a_follower_nickname);
        // The name is not trimmed, so a name made only of spaces passes this check.
        if (follower_name.isEmpty()) {
            showErrorMessage(getResources().getString(R.string.share_screen_text_27_title), getResources().getString(R.string.share_screen_text_27));
            return;
        }

        String email = getStringFromTextField(R.id.id_add_a_follower_email);
        final boolean emailIsInvalid = isInvalidEmail(email);

        String confirmationEmail = getStringFromTextField(R.id.id_add_a_follower_confirm);
        final String follower_confirmation_email = confirmationEmail;
        // Both fields must match the pattern before they are compared, so a bad confirmation gets
        // the invalid-address message rather than the mismatch message.
        final boolean confirmationEmailIsInvalid = isInvalidEmail(follower_confirmation_email);

        if(emailIsInvalid || confirmationEmailIsInvalid) {
            showErrorMessage(getResources().getString(R.string.share_screen_text_28_title), getResources().getString(R.string.share_screen_text_28));
            return;
        }

        // The comparison is exact and case-sensitive, so addresses that differ only in letter case
        // are reported as not matching.
        if(!email.equals(confirmationEmail)){
            showErrorMessage(getResources().getString(R.string.share_screen_text_28_title), getResources().getString(R.string.share_screen_text_29));
            return;
        }

        m_progressBar.setVisibility(View.VISIBLE);

        // Server-side validation of follower name/email
        Runnable runnable = () -> {
            // Excluded characters are removed only after the local checks, so the server check and
            // the stored values use the stripped forms, which can differ from what was typed. The
            // confirmation field is not sent, since it only served the match check.
            String strippedName = stripChars(follower_name, getResources().getString(R.string.sql_injection_excluded_chars));
            String strippedEmail = stripChars(email, getResources().getString(R.string.sql_injection_excluded_chars));

            doServerValidation(strippedName, strippedEmail);
            // This runs as soon as doServerValidation returns, which is before the delayed
            // navigation it may have scheduled, so the bar hides while the toast is still showing.
            runOnUiThread(() -> { m_progressBar.setVisibility(View.INVISIBLE); });
        };
        new Thread(runnable).start();
    }

    // Returns true if the address is empty or not a valid RFC 2822 address
    private boolean isInvalidEmail(String someEmailAddress) {
        // matches() requires the whole string to fit the pattern, so an address with leading or
        // trailing spaces counts as invalid.
        return !RFC_2822.matcher(someEmailAddress).matches() || someEmailAddress.isEmpty();
    }

    private void doServerValidation(String someName, String someEmail) {
        try {
            // This call runs on the worker thread and waits on the network. If the name is already
            // taken, a dialog with two detail texts appears, nothing is stored and this screen
            // stays open.
            if(ActivitiesConnections.instance().getShareComponent().doesFollowerExistByName(someName)) {
                String pattern = getString(R.string.share_screen_text_30);
                String followerNameErrorMessageDetails = String.format(pattern, someName);
                showErrorMessage(getResources().getString(R.string.share_screen_text_30_title), followerNameErrorMessageDetails, getString(R.string.share_screen_text_31));
                return;
            }

            FollowerInvitationData.getInstance().setName(someName);
            FollowerInvitationData.getInstance().setEmailAddress(someEmail);

            // Go to the next activity
            runOnUiThread(() -> {
                ToastHelper ht = new ToastHelper(FollowerInvitationNameAndEmailActivity.this);
                ht.showGreenCheckToast();
                // The 500 ms delay lets the check toast show before the next screen opens. The
                // Handler is created inside the UI-thread block, so the navigation runs there too.
                new android.os.Handler().postDelayed(
                        () -> {
                            Intent intent = new Intent(FollowerInvitationNameAndEmailActivity.this, FollowerInvitationTrendGraphActivity.class);
                            // FromTrend is handed from step to step so that it reaches
                            // ShareMainActivity at the end of the wizard.
                            boolean fromTrend = getIntent().getBooleanExtra("FromTrend", false);
                            intent.putExtra("FromTrend", fromTrend);
                            startActivity(intent);
                        },
                        500);
            });

        } catch(ServerUnreachableWSException ex) {
            // An unreachable server gets a no-internet message with no title, while the other two
            // exceptions share a titled server-down dialog.
            showErrorMessage(R.string.dex_general_no_internet);

        } catch (ServiceUnavailableWSException | UnknownWSException ex) {
            showErrorMessage(getString(R.string.dex_general_server_error_title), getString(R.string.dex_general_server_down));
        }
    }

    private String getStringFromTextField(@IdRes int resId) {
        // This expects the id to name a TextView or one of its subclasses in the current layout,
        // and returns the text untrimmed.
        return ((TextView)findViewById(resId)).getText().toString();
    }

    private void setStringOfTextField(@IdRes int resId, String text) {
        ((TextView)findViewById(resId)).setText(text);
    }

    private void showErrorMessage(int message) {
        // The resource text becomes the single detail and the title is null, so the dialog is
        // shown without a title.
        showErrorMessage(null, getResources().getString(message));
    }


    private void showErrorMessage(@Nullable final String title, final String... details) {
        runOnUiThread(() -> {
            // The details go to setContentTexts in order: the name-taken case passes two, the
            // other callers one.
            DexDialogBuilder builder = new DexDialogBuilder(this);
            builder.setContentTexts(details).setLoggingText(getString(R.string.share_screen_text_62));

            if (title != null) {
                builder.setTitle(title);
            }

            builder.show();
        });
    }



    /*****************************************
     * Contacts handler                      *
     ****************************************/

    private static final int PICK_CONTACT = 1;

    /**
     * The system picker is opened over email data rows, so the result is one email entry of a
     * contact rather than a whole contact.
     */
    private void onClickInviteFromContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch(reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // The returned URI names the picked email row. A null projection returns all
                    // of its columns, and the display name and address are read from them below.
                    Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                    if(cursor == null) {
                        return;
                    }

                    try {
                        // An empty cursor leaves the fields untouched. Once the null check has
                        // passed, the finally block closes the cursor on every path.
                        if (cursor.moveToFirst()) {
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            setStringOfTextField(R.id.id_add_a_follower_nickname, name);
                            setStringOfTextField(R.id.id_add_a_follower_email, email);
                            // The address goes into both email fields, so a picked contact passes
                            // the match check in onClickNext. Nothing is validated until next is
                            // pressed.
                            setStringOfTextField(R.id.id_add_a_follower_confirm, email);
                        }

                    } finally {
                        cursor.close();
                    }
                }

                break;
        }
    }

    /**
     * This method looks at every character in someString and returns a new string composed of
     * only those characters that are not present in listOfInvalidCharacters.
     */
    private static String stripChars(String someString, String listOfInvalidCharacters) {
        // Example: with someString "ab;c" and listOfInvalidCharacters ";", the loop appends a, b
        // and c and returns "abc". An empty someString gives an empty result, and an empty list
        // returns the input unchanged.
        StringBuilder result = new StringBuilder();

        char[] chars = someString.toCharArray();

        for (char aChar : chars) {

            // If aChar is not in listOfInvalidCharacters then append it to the result
            if (listOfInvalidCharacters.indexOf(aChar) == -1) {
                result.append(aChar);
            }
        }

        return result.toString();
    }
}
