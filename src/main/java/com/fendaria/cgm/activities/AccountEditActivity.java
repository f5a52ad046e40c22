/*
 * Shows the user's display name, email and user name on one screen, loading them once when the
 * activity is created. onCreate binds the row views and the progress bar, then calls
 * getAccountDetails. That method subscribes to the share component's getAndSaveAccountInfo Single,
 * which runs on the io scheduler and delivers its result on the main thread, where the rows are
 * filled or an error toast is shown. The subscription's Disposable is kept in m_disposable so that
 * onDestroy can dispose it and no callback reaches the views after the activity is gone.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.AccountInfo;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountEditActivity extends Activity
{
  DexListNavView m_displayNameTextView;

  DexListNavView m_emailTextView;

  DexListNavView m_userNameTextView;

  ProgressBarCircularIndeterminate m_progressBar;

  /**
   * Set in onSubscribe and disposed in onDestroy; holds only the most recent subscription.
   */
  Disposable m_disposable;

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_edit);
    LinearLayout mainLayout = findViewById(R.id.accountParentLayout);

    m_displayNameTextView = findViewById(R.id.id_cell_0_2);
    m_emailTextView = findViewById(R.id.id_cell_0_3);
    m_userNameTextView = findViewById(R.id.id_cell_0_4);

    m_progressBar = findViewById(R.id.progressBar);
    m_progressBar.setInnerCirclePaint(ContextCompat.getColor(this, R.color.dex_lighter_gray));

    //This is to prevent the text boxes from focusing when the screen opens.
    mainLayout.requestFocus();

    // Runs on every onCreate, so a recreated activity (for example after a rotation) requests the
    // account info again.
    getAccountDetails();
  }

  private void getAccountDetails()
  {
    // Shown before subscribing; onSuccess and onError both hide it again, so it is never left
    // spinning once the Single finishes.
    m_progressBar.setVisibility(View.VISIBLE);

    // subscribeOn keeps the request off the UI thread, and observeOn brings the callbacks back to
    // the main thread because they update views and show toasts.
    ActivitiesConnections.instance().getShareComponent().getAndSaveAccountInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<AccountInfo>()
        {
          @Override
          public void onSubscribe(Disposable disposable)
          {
            // RxJava calls onSubscribe during subscribe(), before onSuccess or onError, so the
            // handle is stored before any result can arrive.
            m_disposable = disposable;
          }

          @Override
          public void onSuccess(AccountInfo accountInfo)
          {
            m_progressBar.setVisibility(View.GONE);

            m_displayNameTextView.setEndText(accountInfo.getDisplayName());
            m_emailTextView.setEndText(accountInfo.getEmail());
            m_userNameTextView.setEndText(accountInfo.getUserName());
          }

          @Override
          public void onError(Throwable throwable)
          {
            m_progressBar.setVisibility(View.GONE);

            // Only these three exception types produce a toast; any other error just hides the
            // progress bar and leaves the rows as they were.
            if (throwable instanceof ServerUnreachableWSException)
            {
              //No internet connection. Show toast notifying user to check connection.
              ToastHelper toast = new ToastHelper(AccountEditActivity.this);
              toast.showRedXToast(R.string.toast_no_internet);
            }
            else if (throwable instanceof ServiceUnavailableWSException
                || throwable instanceof UnknownWSException)
            {
              ToastHelper toast = new ToastHelper(AccountEditActivity.this);
              toast.showRedXToast(R.string.toast_server_error);
            }
          }
        });
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Null only if onSubscribe never ran; disposing stops a pending result from touching views of
    // a destroyed activity.
    if (m_disposable != null)
    {
      m_disposable.dispose();
    }
  }
}
