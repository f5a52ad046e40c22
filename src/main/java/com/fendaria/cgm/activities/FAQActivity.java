/*
 * Lists frequently asked questions fetched from the server. onCreate shows the spinner and starts
 * ReadFaqList, which builds the localized FAQ address and fetches the items off the main thread.
 * It then creates the adapter and posts the list to the UI thread, or posts an error dialog.
 * Tapping an item goes through FAQListAdapter to loadWebView, which slides a DexWebViewFragment
 * with the answer over the list and puts it on the back stack.
 */
package com.fendaria.cgm.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This is used to show a list of Frequently Asked Questions.
 */
public class FAQActivity extends FragmentActivity {

    private ListView m_faqList;
    private FAQListAdapter m_faqListAdapter;
    /**
     * Set on the background thread and read in the runnable posted to the UI thread.
     */
    private List<ShareService.FaqItem> m_faqListItems;
    ProgressBarCircularIndeterminate m_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        m_progressBar = findViewById(R.id.faq_progressBar);

        new ReadFaqList(this).execute();
    }

    /**
     * Static with a weak reference so the pending task does not hold a closed activity; the
     * background and result steps re-read the reference and skip their work when it is gone.
     */
    static class ReadFaqList extends AsyncTask<Void, Void, Integer> {
        private WeakReference<FAQActivity> m_activityReference;

        protected ReadFaqList(FAQActivity activity) {
            m_activityReference = new WeakReference<FAQActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            m_activityReference.get().m_progressBar.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String faqUrl = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getFaqUrl();
                // The suffix from WebUrlBuilder adds the locale part to the configured FAQ
                // address.
                faqUrl += WebUrlBuilder.getLocalizedUrlSuffix();
                List<ShareService.FaqItem> faqItems = ActivitiesConnections.instance().getShareComponent().readFAQItems(faqUrl);
                // These calls run on the background thread. Only the adapter and list setup happen
                // here, while the view update is posted to the UI thread.
                // The activity may be gone by the time the fetch returns.
                FAQActivity activity = m_activityReference.get();
                if (activity != null) {
                    activity.createListAdapters();
                    activity.updateViewWithListOnUiThread(faqItems);
                }
            } catch (ServerUnreachableWSException e) {
                FAQActivity activity = m_activityReference.get();
                if (activity != null) {
                    activity.showDialog(null, R.string.dex_general_no_internet);
                }
            } catch (ServiceUnavailableWSException | UnknownWSException e) {
                FAQActivity activity = m_activityReference.get();
                if (activity != null) {
                    activity.showDialog(R.string.dex_general_server_down_title, R.string.dex_general_server_down);
                }
            }
            // The result is always null and onPostExecute ignores it, only hiding the spinner
            // whether the fetch worked or failed.
            return null;
        }

        @Override
        protected void onPostExecute(final Integer success) {
            FAQActivity activity = m_activityReference.get();
            if (activity == null) {
                return;
            }
            activity.m_progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Can be called from the background task because the dialog is built and shown on the UI
     * thread. A null title id leaves the dialog without a title, and the message text is also
     * handed over for logging.
     */
    private void showDialog(@Nullable final Integer titleId, final int messageId) {
        runOnUiThread(() -> {
            DexDialogBuilder builder = new DexDialogBuilder(this);
            if (titleId != null) {
                builder.setTitle(titleId.intValue());
            }
            builder.setContentText(messageId);
            builder.setLoggingText(getString(messageId));
            builder.show();
        });
    }

    /**
     * Called from the background thread before updateViewWithListOnUiThread, whose posted runnable
     * uses both fields set here.
     */
    final void createListAdapters() {
        m_faqListAdapter = new FAQListAdapter(this);
        m_faqList = findViewById(R.id.faq_faqList);
    }

    /**
     * The adapter is attached and filled inside runOnUiThread, since the list view may only be
     * touched on the UI thread.
     */
    final void updateViewWithListOnUiThread(List<ShareService.FaqItem> listItems) {
        m_faqListItems = listItems;

        runOnUiThread(() -> {
            m_faqList.setAdapter(m_faqListAdapter);
            m_faqListAdapter.setupFaqList(m_faqListItems);
        });
    }

    /**
     * SCREEN_NAME gets a "FAQ." prefix, so an item titled X becomes "FAQ.X". The fragment replaces
     * whatever is in the container and goes on the back stack, so back returns to the list; the
     * four animations cover enter, exit and their reversed back-stack forms.
     */
    public void loadWebView(String title, String url, String screenName) {
        DexWebViewFragment fm = new DexWebViewFragment();
        Bundle bn = new Bundle();
        bn.putString("TITLE", title);
        bn.putString("URL", url);
        bn.putString("SCREEN_NAME", "FAQ." + screenName);
        fm.setArguments(bn);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.synced_slide_in_right, R.anim.synced_slide_out_left, R.anim.synced_slide_in_left, R.anim.synced_slide_out_right);
        t.replace(R.id.faq_fragment_container, fm).addToBackStack(null).commit();
    }
}
