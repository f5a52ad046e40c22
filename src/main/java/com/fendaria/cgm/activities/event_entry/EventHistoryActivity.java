/*
 * Lists the user's logged events from midnight two days ago up to now, grouped by day of year, and
 * lets the user add or delete entries. A type picker dialog opens the entry activity for the
 * chosen event type, and onResume reloads the list so new entries show on return. The Edit and
 * Done menu items toggle delete buttons in the adapter and disable or restore the add button. A
 * confirmed delete re-reads the events, saves a deleted copy of the match through the provider,
 * and animates the remaining rows into their new places.
 */
package com.fendaria.cgm.activities.event_entry;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.compat.days.AppCompatValidator;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EventHistoryActivity extends FragmentActivity
{
    // 2 days ago the actual appearance in local time can be 48-72 hours ago depending
    // on the time of day when Event History is open.
    private static final int TWO_DAYS_AGO = -2;
    /**
     * Duration in milliseconds of each row's slide animation after a deletion.
     */
    private static final int MOVE_DURATION = 300;
    ListView m_eventHistoryListView;
    private TextView m_eventEntryButton;
    /**
     * For animating list item deletion
     */
    @SuppressLint("UseSparseArrays")
    Map<Long, Integer> m_itemIdTopMap = new HashMap<>();
    /**
     * The delete button view that was tapped; set in the click listener and later passed to
     * animateDeletion, where getPositionForView resolves it to its row.
     */
    View m_viewToBeDeleted;
    /**
     * Backs the history list; setEventsList replaces its contents on each reload, and remove drops
     * one row on delete.
     */
    EventHistoryListAdapter m_eventListAdapter;
    /**
     * Adapter for the event-type picker dialog, built once in onCreate and reused each time the
     * add button is tapped.
     */
    private ListAdapter m_listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_history_list);

        m_eventHistoryListView = findViewById(R.id.list_event_history);
        m_eventHistoryListView.setEmptyView(findViewById(R.id.activity_event_history_empty_view));

        m_eventListAdapter = new EventHistoryListAdapter(this, m_userEventDeleteButtonListener);
        m_eventHistoryListView.setAdapter(m_eventListAdapter);

        setupToolbar();

        // The array order defines the picker positions, so it must match cases 0 to 4 in the
        // dialog's switch below.
        final EventEntryItem[] items = new
                EventEntryItem[]{new EventEntryItem(getString(R.string.insulin_fast_dose), R.drawable.ic_fast_dose_gray_24_dp),
                new EventEntryItem(getString(R.string.insulin_long_dose), R.drawable.ic_long_acting_dose),
                new EventEntryItem(getString(R.string.dex_event_entry_carbs), R.drawable.ic_carbs_gray_24_dp),
                new EventEntryItem(getString(R.string.dex_event_entry_exercise), R.drawable.ic_exercise_gray_24_dp),
                new EventEntryItem(getString(R.string.dex_event_entry_health), R.drawable.ic_health_gray_24_dp)};
        m_listAdapter = new ArrayAdapter<EventEntryItem>(this, R.layout.alert_dialog_item_layout, R.id.dialog_list_item, items)
        {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                // The base adapter fills the text from EventEntryItem.toString; this override only
                // adds the item's icon on the left.
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.dialog_list_item);
                textView.setCompoundDrawablesWithIntrinsicBounds(items[position].getEventIcon(), 0, 0, 0);
                // Converts 5 dp to pixels with rounding; for example, density 2.0 gives 10.5,
                // which is cast down to 10 px.
                textView.setCompoundDrawablePadding(
                        (int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                return view;
            }
        };

        m_eventEntryButton = findViewById(R.id.id_home_add_event);
        m_eventEntryButton.setOnClickListener(v ->
        {
            final android.support.v7.app.AlertDialog.Builder eventEntryDialog =
                    new android.support.v7.app.AlertDialog.Builder(this);
            eventEntryDialog.setTitle(getString(R.string.dex_event_entry_select_type))
                    .setAdapter(m_listAdapter,
                                (dialog, which) ->
                                {
                                    dialog.dismiss();

                                    // The index of the tapped picker row selects the activity. The
                                    // three quantity types share QuantityEventActivity and differ
                                    // only in the MODE extra.
                                    switch (which)
                                    {
                                        case 0:
                                            Intent fastInsulinIntent = new Intent(this, QuantityEventActivity.class);
                                            Bundle fastBolusBundle = new Bundle();
                                            fastBolusBundle.putSerializable("MODE", QuantityEventActivity.QuantityEvent.FAST_ACTING_INSULIN);
                                            fastInsulinIntent.putExtras(fastBolusBundle);
                                            startActivity(fastInsulinIntent);
                                            break;

                                        case 1:
                                            Intent longInsulinIntent = new Intent(this, QuantityEventActivity.class);
                                            Bundle longBolusBundle = new Bundle();
                                            longBolusBundle.putSerializable("MODE", QuantityEventActivity.QuantityEvent.LONG_ACTING_INSULIN);
                                            longInsulinIntent.putExtras(longBolusBundle);
                                            startActivity(longInsulinIntent);
                                            break;

                                        case 2:
                                            Intent carbIntent = new Intent(this, QuantityEventActivity.class);
                                            Bundle carbBundle = new Bundle();
                                            carbBundle.putSerializable("MODE", QuantityEventActivity.QuantityEvent.CARBS);
                                            carbIntent.putExtras(carbBundle);
                                            startActivity(carbIntent);
                                            break;

                                        case 3:
                                            startActivity(new Intent(this, ExerciseEntryActivity.class));
                                            break;

                                        case 4:
                                            startActivity(new Intent(this, HealthEntryActivity.class));
                                            break;
                                    }
                                })
                    .setCancelable(false)
                    .setNegativeButton(R.string.button_text_cancel, (dialog, which) ->{});

            android.support.v7.app.AlertDialog dialog = eventEntryDialog.create();
            dialog.show();
            // The dialog-displayed flag is set right after show and cleared on any dismissal.
            // Because the dialog is not cancelable, back and outside taps do not close it, so the
            // user must pick a row or press Cancel.
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setDialogDisplayed(true);
            dialog.setOnDismissListener(dialog1 -> ActivitiesConnections.instance()
                    .getCGMProvider().getKeyValues().setDialogDisplayed(false));

            /* change the button color */
            Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The negative button is fetched after show, when the dialog's buttons exist.
            cancelButton.setTextColor(ContextCompat.getColor(this, R.color.dex_dark_blue));
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume picks up entries saved in the activities launched from the
        // picker.
        loadEventHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_event_history, menu);
        // The two items are shown oppositely, so exactly one is visible depending on whether
        // delete buttons are showing. invalidateOptionsMenu in onOptionsItemSelected re-runs this
        // method after each toggle.
        menu.getItem(0).setVisible(!m_eventListAdapter.isDeleteButtonVisible());
        menu.getItem(1).setVisible(m_eventListAdapter.isDeleteButtonVisible());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Edit mode greys out and disables the add button so a new entry cannot be started while
        // rows can be deleted; Done restores it.
        if (id == R.id.id_edit)
        {
            /* disable add event button */
            m_eventEntryButton.setEnabled(false);
            m_eventEntryButton.setTextColor(ContextCompat.getColor(this, R.color.cgm_light_gray_ios));
            m_eventEntryButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_add_circle_outline_24dp_gray,0,0,0);
        }

        if (id == R.id.id_done)
        {
            /* enable add event button */
            m_eventEntryButton.setEnabled(true);
            m_eventEntryButton.setTextColor(ContextCompat.getColor(this, R.color.dex_dark_blue));
            m_eventEntryButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_add_circle_outline_24dp,0,0,0);
        }

        // Both items flip the adapter's delete buttons and rebuild the menu, and the event is
        // consumed here.
        if (id == R.id.id_edit || id == R.id.id_done)
        {
            m_eventListAdapter.toggleShowDeleteButtons();
            invalidateOptionsMenu();
            return true;
        }

        // Home goes back and still falls through to the superclass handler.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickCancel(View v)
    {
        onBackPressed();
    }

    private View.OnClickListener m_userEventDeleteButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The tapped view is kept for animateDeletion, which runs only after the user
            // confirms.
            m_viewToBeDeleted = view;
            // getPositionForView maps the button, a descendant of its row, to its adapter
            // position.
            int position = m_eventHistoryListView.getPositionForView(view);
            UserEvent event = (UserEvent) m_eventListAdapter.getItem(position);

            showDialog(event);
        }
    };

    private void showDialog(UserEvent event)
    {
        // Only the record ID is carried into the confirm callback; onPositiveClick finds the event
        // again by that ID.
        final int recordID = event.getRecordID();
        DexDialogBuilder dialog = new DexDialogBuilder(this);
        dialog.setTitle(R.string.event_history_delete_event_title);
        dialog.setContentText(R.string.event_history_delete_event_body);

        // The toast is shown before the deletion runs. Cancel passes a null listener, so it only
        // closes the dialog.
        dialog.setPositiveButton(R.string.event_history_confirm_delete, v ->
                {
                    new ToastHelper(this).showGreenCheckToast(R.string.event_history_event_deleted);
                    onPositiveClick(recordID);
                }
        );
        dialog.setPositiveButtonIsDestructive();
        dialog.setNegativeButton(R.string.button_text_cancel, null);
        dialog.show();
    }

    /**
     * Re-reads events over the same window as loadEventHistory and looks the ID up in that list.
     * If the ID is no longer there, nothing is saved and no row is removed.
     */
    public void onPositiveClick(int recordId)
    {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        UserEvent userEvent = null;
        List<UserEvent> uEvents = Lists.reverse(cgmProvider.getUserEvents(getStartDate(), SystemTime.getCurrentSystemTime()));

        // The loop does not stop at the first match, so with duplicate IDs the last match in the
        // reversed list wins.
        for (UserEvent u : uEvents)
        {
            if (u.getRecordID() == recordId)
            {
                userEvent = u;
            }
        }

        if (userEvent == null)
        {
            return;
        }

        // markDeleted returns the UserEvent that is saved back through setUserEvent, which is how
        // the deletion is persisted.
        UserEvent markDeletedEvent = userEvent.markDeleted();
        cgmProvider.setUserEvent(markDeletedEvent);

        if (markDeletedEvent.getEventSubType() == UserEventSubType.InsulinSubTypeFast)
        {
            markDeletedEvent.markDeleted();
        }

        // The row leaves the adapter inside animateDeletion rather than through a reload.
        animateDeletion(m_eventHistoryListView, m_viewToBeDeleted);
    }

    /**
     * Installs the toolbar as the action bar, then scans its children to give the navigation
     * button and the title text fixed view IDs.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_events);
        toolbar.inflateMenu(R.menu.menu_event_history);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dex_black));
        toolbar.hideOverflowMenu();
        setActionBar(toolbar);

        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            View view = toolbar.getChildAt(i);
            if (view instanceof ImageButton)
            {
                ImageButton imageButton = (ImageButton) view;
                // The navigation button is recognised because its drawable is the same object as
                // the toolbar's navigation icon; the title is recognised because its text matches
                // the events menu string.
                if (imageButton.getDrawable() == toolbar.getNavigationIcon())
                {
                    view.setId(R.id.id_back);
                }
            }
            else if (view instanceof TextView)
            {
                TextView thisTextView = (TextView) view;
                if (thisTextView.getText().toString().equals(getString(R.string.menu_events)))
                {
                    view.setId(R.id.id_navigation_title);
                }
            }
        }
    }

    public void loadEventHistory()
    {
        // The provider's list is reversed before grouping, so rows appear in the opposite of the
        // provider's order.
        List<UserEvent> uEvents = Lists.reverse(ActivitiesConnections.instance().getCGMProvider().getUserEvents(getStartDate(), SystemTime.getCurrentSystemTime()));

        EventHistoryListCreator eventHistoryListcreator = new EventHistoryListCreator();
        for (UserEvent u : uEvents)
        {
            // Events are keyed by the day of year of their event time, so the list creator groups
            // them per calendar day.
            eventHistoryListcreator.addEvent(u.getEventTime().getDate().get(Calendar.DAY_OF_YEAR), u);
        }
        ArrayList<Object> eventsList = eventHistoryListcreator.getEventList();

        // The adapter's list is replaced wholesale and redrawn on every load.
        m_eventListAdapter.setEventsList(eventsList);
        m_eventListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns midnight two calendar days back as seconds since the epoch. For example, at 15:30 on
     * day D it gives 00:00:00 on D-2, a window of 63.5 hours.
     */
    private SystemTime getStartDate()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, TWO_DAYS_AGO);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return new SystemTime(TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis()));
    }

    /**
     * The time argument is in seconds, while DateUtils works in milliseconds, hence the
     * conversions.
     */
    public static String getDateString(long time)
    {
        if (DateUtils.isToday(TimeUnit.SECONDS.toMillis(time)))
        {
            return TheApplicationContext.getApplicationContext().getString(R.string.event_history_today);
        }
        else if (DateUtils.isToday(TimeUnit.SECONDS.toMillis(time) + TimeUnit.DAYS.toMillis(1)))
        {
            // Adding one day and testing isToday detects yesterday; for example, 20:00 yesterday
            // plus 24 hours is 20:00 today.
            return TheApplicationContext.getApplicationContext().getString(R.string.event_history_yesterday);
        }

        // Older dates get a formatted date with an abbreviated month and the year.
        return AppCompatValidator.formatDateTimeString(TheApplicationContext.getApplicationContext(), time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Animates the removal in two passes. First, row tops are recorded by adapter item ID before
     * the item is removed. Then, after the list lays out again, a one-time pre-draw listener
     * offsets each row by its old minus new top and slides it back to zero. This relies on
     * getItemId returning the same ID for an event before and after the removal.
     */
    private void animateDeletion(final ListView listView, final View viewToDelete)
    {
        // get current first visible position and the child view count
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++)
        {
            // record the top y coordinate of each child visible on screen before removal
            // every item except viewToDelete
            View child = listView.getChildAt(i);
            if (child != viewToDelete)
            {
                // Child i sits at adapter position firstVisiblePosition + i, which turns a screen
                // child into an item ID.
                long itemId = m_eventListAdapter.getItemId(firstVisiblePosition + i);
                m_itemIdTopMap.put(itemId, child.getTop());
            }
        }

        // begin item removal
        int removePosition = m_eventHistoryListView.getPositionForView(viewToDelete);
        // Removing from the adapter causes a new layout, and the listener below runs before that
        // layout is drawn.
        m_eventListAdapter.remove(removePosition);

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Removing itself first makes the listener run for this one layout only.
                observer.removeOnPreDrawListener(this);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // only the first animated child re-enables the list when its animation ends
                boolean endAction = true;
                for (int i = 0; i < listView.getChildCount(); i++)
                {
                    // record the y coordinate of the top of every item after removal complete
                    final View child = listView.getChildAt(i);
                    long itemId = m_eventListAdapter.getItemId(firstVisiblePosition + i);
                    Integer startTop = m_itemIdTopMap.get(itemId);
                    int newTop = child.getTop();

                    if (startTop == null)
                    {
                        // for newly visible view, set initial translation to the height of the
                        // view + the height of the divider between items in the list
                        int startPosition = child.getHeight() + listView.getDividerHeight();

                        // If the item is the first visible one,
                        // set the startPosition as a negative value
                        if (i <= 0)
                            startPosition = -startPosition;

                        // The expression equals startPosition. A newly visible row therefore
                        // starts one row height plus divider below its place, or above it when it
                        // is the first child; for example, height 120 and divider 2 give 122 or
                        // -122.
                        child.setTranslationY(Integer.valueOf(startPosition + newTop) - newTop);
                    }
                    else if (startTop == newTop)
                    {
                        continue;   // no need to animate, view didn't move
                    }
                    else    // Other list items
                    {
                        // A row that moved up from top 300 to 200 gets a translation of 100, then
                        // slides up into place.
                        child.setTranslationY(startTop - newTop);
                    }

                    // animate the translation of each child from before - after removal
                    child.animate()
                         .setDuration(MOVE_DURATION)
                         .translationY(0);

                    if (endAction)
                    {
                        child.animate().withEndAction(() -> m_eventHistoryListView.setEnabled(true));
                        endAction = false;
                    }

                }
                // Clearing the map keeps these tops out of the next deletion; returning true lets
                // this frame draw with the new offsets.
                m_itemIdTopMap.clear();
                return true;
            }
        });

    }
}
