/*
 * Lists every NotificationType and lets a tap send that type's notification through
 * NotificationManager after five seconds. The adapter reads the rows straight from the enum's
 * values array, so rows follow the enum's declaration order. Recycled rows get their text and
 * click listener set again on each bind.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;

import java.util.concurrent.TimeUnit;

public class NotificationDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_notification_list);
        createListAdapters();
    }

    private void createListAdapters() {
        ListView listView = findViewById(R.id.notification_list);
        listView.setAdapter(new NotificationListAdapter());
    }

    class NotificationListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count equals the enum size, so each position the ListView asks getItem for is a
            // valid index.
            return NotificationType.values().length;
        }

        @Override
        public Object getItem(int position) {
            return NotificationType.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View viewToUse;
            // With a single view type, any recycled convertView already has the item layout and
            // can be reused.
            if (convertView == null) {
                viewToUse = getLayoutInflater().inflate(R.layout.demo_notification_item, parent, false);
            } else {
                viewToUse = convertView;
            }

            NotificationType item = (NotificationType) getItem(position);
            TextView text = viewToUse.findViewById(R.id.notification_list_item_text);
            text.setText(item.name());

            // The listener must be set again on every bind, or a recycled row would send the
            // notification type of the position it showed before.
            configureListClickListener(position, viewToUse);

            return viewToUse;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        private void configureListClickListener(int position, View view) {
            // a click sends the item's notification five seconds later
            NotificationType notificationType = (NotificationType) getItem(position);
            View listItem = view.findViewById(R.id.notification_list_item);

            listItem.setOnClickListener(v -> {
                Toast.makeText(NotificationDemoActivity.this, "5 seconds until notification.", Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                // The Handler is built on the thread running the click callback, so the delayed
                // send runs on that thread's looper. The recurrence number is fixed at 1.
                handler.postDelayed(() -> NotificationManager.sendNotification(notificationType, 1), TimeUnit.SECONDS.toMillis(5));
            });
        }

        private LayoutInflater getLayoutInflater() {
            return (LayoutInflater) NotificationDemoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }
}
