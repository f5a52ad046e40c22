/*
 * Caches the child views of one inflated history row so the adapter can rebind recycled rows
 * without lookups; each row type fills only its own fields.
 */
package com.fendaria.cgm.activities.event_entry;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder
{
    ImageView m_imgRowEvent;
    TextView m_txtRowEventTitle;
    TextView m_txtRowEventTime;
    ImageView m_imgRowDelete;
    TextView m_txtRowEventDescription;
    TextView m_txtRowHeaderTime;
    TextView m_txtRowOtherText;
    View m_txtRowOtherTextDivider;
    LinearLayout m_rowEventContainer;
}
