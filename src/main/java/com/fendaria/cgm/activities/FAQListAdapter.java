/*
 * Feeds FAQ items into a list view, one row per item, showing each item's title. Rows are reused
 * through convertView and rebound on every getView call. When the network is up, tapping a row
 * logs the view in analytics and asks the owning FAQActivity to open the item's answer page;
 * otherwise it shows a no-internet toast. setupFaqList replaces the items and refreshes the list.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.share.ShareService;

import java.util.ArrayList;
import java.util.List;

/** This class provides list adapter for showing FAQ list */

public class FAQListAdapter extends BaseAdapter {

    private final Context m_activityContext;
    /**
     * The context passed in must be a FAQActivity, because the constructor casts it and throws
     * ClassCastException for any other type.
     */
    private FAQActivity m_callingActivity;
    /**
     * Starts empty so getCount returns 0 until setupFaqList is called.
     */
    private List<ShareService.FaqItem> m_faqItemList = new ArrayList<ShareService.FaqItem>();

    public FAQListAdapter(Context c) {
        m_activityContext = c;
        m_callingActivity= (FAQActivity)m_activityContext;
    }

    @Override
    public int getCount() {
        return  m_faqItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return m_faqItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids hold only until the list is replaced.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one; both paths go on to rebinding, so old text and
        // listeners are overwritten.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.listitem_faq, parent, false);
        }

        configureListClickListener(position, convertView);
        return convertView;
    }

    /**
     * Sets the row's title text as well as installing its click listener for this position.
     */
    private void configureListClickListener(int position, View convertView) {
        final ShareService.FaqItem faqItem = (ShareService.FaqItem)getItem(position);

        TextView titleValue = convertView.findViewById(R.id.faq_list_item_text);
        titleValue.setText(faqItem.getTitle());

        View layout = convertView.findViewById(R.id.faq_list_item);
        layout.setOnClickListener(view -> {
            // The network is checked when the row is tapped, not when the list was built.
            if(NetworkUtil.isNetworkAvailable(TheApplicationContext.getApplicationContext())) {
                ActivitiesConnections.instance().getBusinessAnalytics().logFAQViewed(faqItem.getTitle());
                m_callingActivity.loadWebView("FAQ", faqItem.getWebViewUrl(), faqItem.getTitle());
                Log2.info(this.getClass().getSimpleName(), faqItem.getWebViewUrl());
            }
            else new ToastHelper(m_callingActivity).showRedXToast(R.string.toast_no_internet);
        });
    }

    /**
     * Replaces the whole list; notifyDataSetChanged makes the list view ask for the count and rows
     * again.
     */
    public void setupFaqList(List<ShareService.FaqItem> newList) {
        m_faqItemList = newList;
        notifyDataSetChanged();
    }

    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) m_activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
