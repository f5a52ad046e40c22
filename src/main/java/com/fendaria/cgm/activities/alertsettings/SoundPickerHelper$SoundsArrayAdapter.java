/*
 * Adapter that builds each row of the sound picker list from an alert sound file name. It shows
 * the sound's display name and a radio icon that is checked only for the helper's
 * m_currentSelectionIndex, and it can give the text view a named id resource. Because it reads the
 * selection index from the helper on every getView, notifyDataSetChanged after a tap is enough to
 * move the check.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.model.enums.AlertSound;

/**
 * Custom array adapter to support color changes when sound set
 */
final class SoundPickerHelper$SoundsArrayAdapter extends ArrayAdapter<String>
{
    /**
     * Read on every row for the selection index, the id names and the activity used for colours.
     */
    final SoundPickerHelper m_helper;
    private final String[] m_values;

    protected SoundPickerHelper$SoundsArrayAdapter(final SoundPickerHelper helper, final Context context, final String[] values)
    {
        super(context, R.layout.row_layout, values);
        m_helper = helper;
        m_values = values;
    }

    @Override
    @SuppressLint("ViewHolder")
    @NonNull
    public final View getView(final int position, final View convertView,
                              @NonNull final ViewGroup parent)
    {
        // Inflates a new row for each call and ignores convertView, which is what the suppressed
        // lint warning refers to.
        final Context context = TheApplicationContext.getApplicationContext();
        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.row_layout,parent, false);
        final TextView startText = rowView.findViewById(R.id.start_text);
        startText.setTextColor(ContextCompat.getColor(m_helper.m_activity, R.color.dex_black));
        final AlertSound sound = AlertSound.fromFileName(m_values[position]);
        startText.setText(SoundHelper.getAlertSoundId(sound));
        // Same order as m_values, because show() fills both lists together.
        final String AppiumID = m_helper.m_alertAppiumIDs.get(position);
        if (AppiumID != null)
        {
            // Looks up an id resource by name in this app's package; a name with no matching
            // resource throws instead of leaving the row without an id.
            final int id = TheApplicationContext.getApplicationContext().getResources().getIdentifier(AppiumID, "id", getContext().getPackageName());
            if (id > 0)
            {
                startText.setId(id);
            }
            else
            {
                throw new IllegalArgumentException("ID not found: " + AppiumID);
            }
        }
        // The end text and image are hidden so only the name and radio icon show.
        final TextView endText = rowView.findViewById(R.id.end_text);
        endText.setText("");
        endText.setVisibility(View.GONE);
        final ImageView rowIcon = rowView.findViewById(R.id.row_icon);
        rowIcon.setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.row_image).setVisibility(View.GONE);
        if(position == m_helper.m_currentSelectionIndex)
        {
            rowIcon.setImageResource(R.drawable.ic_radio_button_checked);
        }
        else
        {
            rowIcon.setImageResource(R.drawable.ic_radio_button_unchecked);
        }
        return rowView;
    }
}
