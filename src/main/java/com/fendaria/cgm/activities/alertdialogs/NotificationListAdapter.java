/*
 * Feeds the demo ListView one row per AlertDialogType, in the enum's declaration order, showing
 * the constant's name. Clicking a row asks DialogDemoActivity for a fake alert record, wraps it in
 * an AlertEvent and hands its alert kind to DialogCreator to build the dialog.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.alert.AlertEvent;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertSound;

class NotificationListAdapter extends BaseAdapter {
    final DialogDemoActivity activity;

    NotificationListAdapter(DialogDemoActivity dialogDemoActivity) {
        this.activity = dialogDemoActivity;
    }

    @Override
    public int getCount() {
        return AlertDialogType.values().length;
    }

    @Override
    public Object getItem(int i) {
        return AlertDialogType.values()[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since rows map directly onto the fixed enum order.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; only its text and click listener are rebound below.
        if (view == null) {
            LayoutInflater inflater = getLayoutInflater();
            view = inflater.inflate(R.layout.demo_dialog_item, viewGroup, false);
        }

        AlertDialogType dialogType = (AlertDialogType) getItem(position);
        ((TextView) view.findViewById(R.id.dialog_list_item_text)).setText(dialogType.name());

        configureListClickListener(position, view);
        return view;
    }

    private void configureListClickListener(int position, View view) {
        final AlertDialogType dialogType = (AlertDialogType) getItem(position);

        View listItem = view.findViewById(R.id.dialog_list_item);
        // Set on every bind, replacing the listener from the row's previous position, so a
        // recycled view fires for its new type.
        listItem.setOnClickListener(clickedView -> {
            AlertStateRecord stateInfo = activity.getAlertInfoForType(dialogType);
            AlertEvent alertEvent = new AlertEvent(stateInfo, true, AlertSound.Beep);

            // Only the AlertKind reaches DialogCreator; the record's demo glucose values are not
            // passed on here.
            DialogCreator.createDialogForAlert(activity, alertEvent.getAlertKind(), null);
        });
    }

    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
