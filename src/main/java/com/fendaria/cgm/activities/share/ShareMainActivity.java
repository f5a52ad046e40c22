/*
 * Runs a sharing screen with four parts: a switch that turns sharing on or off through
 * ShareService, a status line and icon summing up phone, internet and server health, a help link
 * that explains the first problem it finds, and a list of followers. Each resume and each
 * pull-to-refresh runs refreshFromServer on a worker thread. That thread may push the stored
 * sharing setting to the server, then fetches the follower list, using the service's
 * listFollowers() instead when a web-service error occurs. The list is then swapped in, and
 * refreshScreen redraws, on the UI thread. The inner FollowerListAdapter reads m_followerList
 * directly. While the spinner shows, all touches are swallowed, and an empty list after a refresh
 * hands over to the invitation screen.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.NetworkUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.WebLoginActivity;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.enums.FollowerState;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import java.util.ArrayList;
import java.util.List;

public class ShareMainActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taken from the ActivitiesConnections singleton in the constructor, so it is set before any
     * lifecycle callback runs.
     */
    private ShareService m_shareService;
    private FollowerListAdapter m_followerListAdapter;
    /**
     * Package-private so the inner adapter can read it. It is replaced as a whole and never
     * changed in place, and the replacement happens only on the UI thread.
     */
    List<Follower> m_followerList;
    SwipeRefreshLayout m_swipeContainer;
    /**
     * Copied from the "FromTrend" intent extra. It decides where back navigation goes and is
     * passed on to the invite screens.
     */
    private boolean m_fromTrend;
    private TextView m_helpInfoText;

    /**
     * All three fields are ready before onCreate, because the adapter only keeps a reference to
     * this activity and reads the list lazily.
     */
    public ShareMainActivity() {
        m_shareService = ActivitiesConnections.instance().getShareComponent();
        m_followerListAdapter = new FollowerListAdapter(this);
        m_followerList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_main);

        // A missing extra defaults to false, so back navigation goes to MenuActivity.
        m_fromTrend = getIntent().getBooleanExtra("FromTrend", false);

        // Must be looked up here, because onResume calls setUpHelpButton right after onCreate and
        // dereferences it.
        m_helpInfoText = findViewById(R.id.id_fendaria_share_help);

        // Sets the switch to the stored value before its listener is attached. Called on the UI
        // thread, runOnUiThread runs the update at once, so the first load does not fire
        // onShareSwitchToggled.
        loadShareSetting();
        setupSharingToggleSwitch();
        // Must run before setupFollowerListView, because the scroll listener toggles
        // m_swipeContainer.
        setupPullToRefresh();
        setupFollowerListView();
    }

    private void setupPullToRefresh() {
        m_swipeContainer = findViewById(R.id.share_pull_to_refresh);
        m_swipeContainer.setOnRefreshListener(this);
        m_swipeContainer.setColorSchemeResources(R.color.dex_green);
    }

    private void setupSharingToggleSwitch() {
        final Switch shareSwitch = findViewById(R.id.id_switch_0_0);

        // The listener also fires when loadShareSetting sets the switch in code.
        // onShareSwitchToggled ignores those calls when the switch already matches the stored
        // setting.
        shareSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onShareSwitchToggled());

        // Tapping anywhere in the row flips the switch, which then goes through the same change
        // listener.
        findViewById(R.id.id_cell_0_0).setOnClickListener(view ->
            shareSwitch.setChecked(!shareSwitch.isChecked()));
    }

    private void setupFollowerListView() {
        final ListView listView = findViewById(R.id.followers_list);
        listView.setAdapter(m_followerListAdapter);

        // Pull-to-refresh is only enabled while the list is scrolled to the very top
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) { }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has no child 0 to measure, so the refresh state is left as it is.
                if(listView.getChildCount() == 0) {
                    return;
                }

                int topRowVerticalPosition = listView.getChildAt(0).getTop();
                // Refresh is allowed only when row 0 is visible and its top is not scrolled above
                // the list edge.
                m_swipeContainer.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }

    public void onClickAddFollowerButton(View view) {
        // Example: with 5 followers already listed, a titled dialog is shown instead of the
        // invitation screen; 4 followers lets the user through.
        if(m_followerList.size() >= 5){
            showTitledErrorMessage(getString(R.string.dex_share_max_followers_title), getString(R.string.dex_share_max_followers));
            return;
        }

        Intent intent = new Intent(this, FollowerInvitationNameAndEmailActivity.class);
        intent.putExtra("FromTrend",m_fromTrend);
        startActivity(intent);
    }

    /**
     * Returns true when the app is not exempt from battery optimizations. It uses the application
     * context, so it can be called statically and from worker threads.
     */
    public static boolean isDozeEnabled(){
        Context context = TheApplicationContext.getApplicationContext();
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        String packageName = context.getPackageName();

        return !powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    private void showTitledErrorMessage(String title, String contentText){
        // A cancelable dialog with no buttons. The logging text is always the same string
        // resource, whatever the title and content.
        new DexDialogBuilder(this)
                .setCancelable()
                .setTitle(title)
                .setContentText(contentText)
                .setLoggingText(getString(R.string.main_screen_text_40))
                .show();
    }

    /**
     * Safe to call from any thread: runOnUiThread moves to the UI thread, and post queues the
     * change on the layout's message queue, so it applies after any layout already pending.
     */
    private void setRefreshing(boolean refreshing){
        runOnUiThread(()-> m_swipeContainer.post(() -> m_swipeContainer.setRefreshing(refreshing)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads the followers, including coming back from the
        // battery-optimization settings screen or a follower editor.
        onRefresh();
        setUpHelpButton();

    }

    private void setUpHelpButton(){
        // INVISIBLE rather than GONE keeps the layout space reserved whether or not the link
        // shows.
        m_helpInfoText.setVisibility(shouldHelpTextShow() ? View.VISIBLE : View.INVISIBLE);

        m_helpInfoText.setOnClickListener(view -> {

            if(m_helpInfoText.getVisibility() == View.VISIBLE){
                // The checks run in the same order as the conditions in shouldHelpTextShow, and
                // only the first failing one gets a dialog. If the state changed and none fails
                // anymore, a tap shows nothing.
                if(!m_shareService.getInternetStatus()){

                    showTitledErrorMessage(getString(R.string.help),
                            getString(R.string.share_screen_settings_no_internet_text1) + "\n\n" +
                            getString(R.string.share_screen_settings_no_internet_text2) + "\n\n" +
                            getString(R.string.share_screen_settings_no_internet_text3) + "\n\n" +
                            getString(R.string.share_screen_settings_no_internet_text4) + "\n\n" +
                            getString(R.string.share_screen_settings_no_internet_text5));

                } else if(!m_shareService.getServerStatus()){

                    showTitledErrorMessage(getString(R.string.help),
                            getString(R.string.share_screen_settings_no_server_text1) + "\n\n" +
                            getString(R.string.share_screen_settings_no_server_text2) + "\n\n" +
                            getString(R.string.share_screen_settings_no_server_text3));

                }else if(!m_shareService.getPhoneStatus()){

                    showTitledErrorMessage(getString(R.string.help),
                            getString(R.string.share_screen_settings_no_followers1) + "\n\n" +
                            getString(R.string.share_screen_settings_no_followers2) + "\n\n" +
                            getString(R.string.share_screen_settings_no_followers3) + "\n\n" +
                            getString(R.string.share_screen_settings_no_followers4));
                }
                else if(hasUAMExpired()){
                    // Offers to log in again when hasUAMExpired reports that the stored refresh
                    // token has expired.
                    DexDialogBuilder dialogBuilder = new DexDialogBuilder(this);

                    dialogBuilder.setTitle(R.string.help);
                    dialogBuilder.setCancelable();
                    dialogBuilder.setContentText(R.string.share_screen_text_73);
                    dialogBuilder.setPositiveButton(R.string.login_again_screen_button1, view1 -> {
                        // CLEAR_TASK together with NEW_TASK empties the whole back stack, so the
                        // login screen becomes the only activity in the task.
                        finish();
                        Intent loginToUAM = new Intent(this, WebLoginActivity.class);
                        loginToUAM.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginToUAM);
                    });
                    dialogBuilder.setNegativeButton(R.string.button_text_cancel, null);
                    dialogBuilder.show();

                } else if(isDozeEnabled()){
                    DexDialogBuilder dialogBuilder = new DexDialogBuilder(this);
                    dialogBuilder.setTitle(R.string.help);
                    dialogBuilder.setCancelable();
                    dialogBuilder.setContentTexts(new int[]{R.string.doze_state1, R.string.doze_state2, R.string.doze_state3});
                    dialogBuilder.setLoggingText(getString(R.string.doze_state1));
                    // Confirming opens the system request to exempt this app from battery
                    // optimizations.
                    dialogBuilder.setPositiveButton(R.string.setup_wizard_i_understand, view1 -> fireOptimizationsIntent());
                    dialogBuilder.setNegativeButton(R.string.button_text_cancel, null);
                    dialogBuilder.show();
                }
            }
        });
    }

    private void loadShareSetting(){
        // Read on the calling thread, which may be a worker. Only the switch update itself is
        // posted to the UI thread.
        boolean shareEnabled = m_shareService.isShareEnabled();
        runOnUiThread(() -> {
            Switch shareSwitch;
            shareSwitch = findViewById(R.id.id_switch_0_0);
            shareSwitch.setChecked(shareEnabled);
        });
    }

    private void onShareSwitchToggled(){
        final Switch shareSwitch = findViewById(R.id.id_switch_0_0);
        final boolean isChecked = shareSwitch.isChecked();
        // This guard stops loops: when loadShareSetting sets the switch to the stored value, the
        // listener fires but finds nothing to change.
        boolean doesNotNeedToChange = isChecked == m_shareService.isShareEnabled();

        if(doesNotNeedToChange){
            return;
        }

        if(!NetworkUtil.isNetworkAvailable(this)){
            // Without a network nothing is sent. The refresh ends in refreshScreen, which calls
            // loadShareSetting and so puts the switch back to the stored value.
            refreshFromServer();
        }
        else{
            new Thread(()->{
                try{
                    // setSharingEnabled blocks on the network, so it runs on its own thread while
                    // the spinner is showing.
                    setRefreshing(true);
                    m_shareService.setSharingEnabled(isChecked);
                    // On success, onRefresh takes over the spinner and the redraw. The return
                    // skips the failure cleanup below.
                    onRefresh();
                    return;
                }
                catch(UnknownWSException | ServiceUnavailableWSException e){
                    new ToastHelper(this).showRedXToast(R.string.toast_server_error);
                }
                catch (ServerUnreachableWSException e){
                    new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
                }
                // Reached only after a web-service exception. It stops the spinner, redraws the
                // status, and resets the switch to the stored value, which undoes the user's
                // toggle.
                setRefreshing(false);
                refreshSharingStatus();
                loadShareSetting();
            }).start();
        }
    }

    private void refreshSharingStatus(){

        // Only this first value mixes three conditions: phone status, doze and refresh-token
        // expiry. Any one of them turns the "phone" part of the status icon bad.
        boolean serviceAndPhoneStatus = m_shareService.getPhoneStatus() && !isDozeEnabled() && !hasUAMExpired();
        boolean internetStatus = m_shareService.getInternetStatus();
        boolean serverStatus = m_shareService.getServerStatus();

        // The booleans are computed on the calling thread. getShareTextID is called inside the UI
        // runnable, so its checks run on the UI thread.
        runOnUiThread(() -> {
            ((TextView) findViewById(R.id.id_value_1_0)).setText(getShareTextID());
            ((ImageView) findViewById(R.id.id_fendaria_share_internet))
                    .setImageResource(getDrawableForShareStatus(serviceAndPhoneStatus, internetStatus, serverStatus));
        });
    }

    private void refreshShareHelpText(){
        // The label offers the opposite action: "stop sharing" while sharing is enabled, "start
        // sharing" otherwise.
        boolean sharingEnabled = m_shareService.isShareEnabled();
        ((TextView) findViewById(R.id.id_fendaria_share_to_text)).setText(sharingEnabled ? R.string.dex_share_stop_sharing : R.string.dex_share_start_sharing);
    }

    private boolean hasUAMExpired(){
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasRefreshTokenExpired();
    }

    /**
     * The checks run in priority order, so the first failure decides the text. An unfinished
     * tutorial or the key-value share flag being off gives "off" before any health check. Then
     * come no active followers, expired login, internet, server and doze. "On" is returned only
     * when all pass.
     */
    private int getShareTextID() {
        if (!ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedShareTutorial()) {
            return R.string.share_status_off;
        }

        if(!ActivitiesConnections.instance().getCGMProvider().getKeyValues().getShareEnabled()){
            return R.string.share_status_off;
        }

        ShareService shareService = ActivitiesConnections.instance().getShareComponent();
        if (!shareService.hasActiveFollowers()) {
            return R.string.share_status_no_active_followers;
        }

        if(hasUAMExpired()) {
            return R.string.share_screen_text_74;
        }

        if (!shareService.getInternetStatus()) {
            return R.string.share_status_no_internet;
        }

        if (!shareService.getServerStatus()) {
            return R.string.share_status_server_unavailable;
        }

        if (isDozeEnabled()) {
            return R.string.share_status_doze_enabled;
        }

        return R.string.share_status_on;
    }

    /**
     * The arguments are, in order, the phone-side status, internet status and server status from
     * refreshSharingStatus. Their eight true/false combinations map one-to-one onto eight
     * drawables. Example: phone ok, internet ok, server down gives share_status_2_server_problem.
     */
    private static int getDrawableForShareStatus(boolean purple, boolean orange, boolean blue){
        if(purple && orange && blue) {
            return R.drawable.share_status_1_all_good;
        }else if(purple && orange && !blue){
            return R.drawable.share_status_2_server_problem;
        }else if(purple && !orange && blue){
            return R.drawable.share_status_3_internet_problem;
        }else if(purple && !orange && !blue){
            return  R.drawable.share_status_4_internet_and_server;
        }else if(!purple && orange && blue){
            return  R.drawable.share_status_5_phone_problem;
        }else if(!purple && orange && !blue){
            return R.drawable.share_status_6_phone_and_server_problem;
        }else if(!purple && !orange && blue){
            return R.drawable.share_status_7_phone_and_internet_problem;
        }else{
            return R.drawable.share_status_8_everything_is_broken;
        }
    }

    // Swallow all touches while a refresh is in progress
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Returning true marks the event as consumed without passing it to any view.
        if(m_swipeContainer.isRefreshing()){
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off again in refreshScreen once the worker thread has loaded a
        // list.
        setRefreshing(true);
        refreshFromServer();
    }

    private boolean shouldHelpTextShow(){
        // Each condition here has a matching branch in the help click handler, so a visible link
        // always had a problem when it was shown.
        return    !m_shareService.getInternetStatus()
                || !m_shareService.getServerStatus()
                || !m_shareService.getPhoneStatus()
                || hasUAMExpired()
                || isDozeEnabled();
    }

    private void refreshFromServer() {

        new Thread(()->{
            List<Follower> followers;
            boolean fromServer = false;
            try{
                CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();

                // getTransmitterInfo() is called twice. A null result short-circuits before
                // isDetailsAvailable is called.
                boolean transmitterConnected =
                        (cgmService.getTransmitterInfo() != null)
                        && (cgmService.getTransmitterInfo().isDetailsAvailable());

                if (transmitterConnected) {
                    // When a transmitter is connected and the server's session state differs from
                    // the stored share flag, the stored flag is pushed to the server. A
                    // web-service failure here skips the server fetch and goes straight to the
                    // fallback list.
                    if (m_shareService.isRemoteMonitoringSessionActive2() !=
                            cgmService.getKeyValues().getShareEnabled()) {
                        m_shareService.setSharingEnabled(cgmService.getKeyValues().getShareEnabled());
                    }
                }

                followers = m_shareService.listFollowersFromServer();
                fromServer = true;

                new ToastHelper(this).showGreenCheckToast();
            } catch(UnknownWSException | ServiceUnavailableWSException e){
                // The fallback list comes from listFollowers() instead of
                // listFollowersFromServer(). fromServer stays false, so no change in the follower
                // count is reported for it.
                followers = m_shareService.listFollowers();
                new ToastHelper(this).showRedXToast(R.string.toast_server_error);
            } catch(ServerUnreachableWSException e){
                followers = m_shareService.listFollowers();
                new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
            }

            // Copied into final locals because the lambda below can only capture effectively final
            // variables.
            final List<Follower> newFollowers = followers;
            final boolean reportChanges = fromServer;
            // The list is swapped on the UI thread in the same step as notifyDataSetChanged.
            runOnUiThread(() -> {
                m_followerList = newFollowers;
                if (reportChanges) {
                    // Runs after m_followerList has been swapped, so it counts the new server
                    // list.
                    reportAnyChangesToFlurry();
                }
                refreshScreen();
            });
        }).start();
    }

    private void refreshScreen() {
        runOnUiThread(() -> {

            refreshSharingStatus();
            refreshShareHelpText();
            loadShareSetting();
            m_followerListAdapter.notifyDataSetChanged();
            setRefreshing(false);

            // Reached after each refresh, including the fallback path. An empty list always
            // replaces this screen with InviteFollowersActivity, passing on the FromTrend flag.
            if(m_followerList.isEmpty()){
                Intent intent = new Intent(this, InviteFollowersActivity.class);
                intent.putExtra("FromTrend", m_fromTrend);
                startActivity(intent);
                finish();
            }

            // Recomputed after each refresh because the internet, server, phone, login and doze
            // states may have changed.
            m_helpInfoText.setVisibility(shouldHelpTextShow() ? View.VISIBLE : View.INVISIBLE);
        });
    }

    private void reportAnyChangesToFlurry() {
        // Example: 2 followers stored and 3 from the server logs 3 to business analytics and
        // stores 3. Equal counts do nothing.
        int numFollowers = m_followerList.size();
        int numPreviousFollowers = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getNumberOfFollowers();
        if(numFollowers != numPreviousFollowers) {
            ActivitiesConnections.instance().getBusinessAnalytics().logNumberOfFollowersChanged(numFollowers);
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setNumberOfFollowers(numFollowers);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP goes back to an existing Trend or Menu instance and removes the activities
        // above it. This screen then finishes.
        Class back = m_fromTrend ? TrendActivity.class : MenuActivity.class;
        Intent intent = new Intent(this,back);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Holds no list of its own. Each call reads activity.m_followerList, so the count and items
     * always follow the most recent swap.
     */
    class FollowerListAdapter extends BaseAdapter {

        ShareMainActivity activity;

        FollowerListAdapter(ShareMainActivity context){
            activity = context;
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder{
            LinearLayout m_followerCell;
            TextView m_followerName;
            TextView m_followerStatus;
        }

        @Override
        public int getCount() {
            return activity.m_followerList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.m_followerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if(convertView == null)  {
                convertView = getLayoutInflater().inflate(R.layout.follower_table_cell, parent, false);
                holder = new ViewHolder();
                holder.m_followerCell = convertView.findViewById(R.id.follower_cell);
                holder.m_followerName = convertView.findViewById(R.id.follower_name);
                holder.m_followerStatus = convertView.findViewById(R.id.follower_status);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Rows get position-indexed resource ids for UI test automation. Example: position 2
            // looks up "id_cell_3.2". getIdentifier returns 0 when no such resource exists.
            holder.m_followerCell.setId(getIndexedAppiumID("id_cell_", position));
            holder.m_followerName.setId(getIndexedAppiumID("id_title_", position));
            holder.m_followerStatus.setId(getIndexedAppiumID("id_value_", position));

            Follower follower = (Follower) getItem(position);
            holder.m_followerName.setText(follower.getName());
            // Both branches set every view they touch, because a recycled row may still show the
            // other state's visibility.
            if (follower.getState() == FollowerState.Active) {
                holder.m_followerStatus.setVisibility(View.GONE);
                // The alert icon shows when any of the urgent-low, low, high or no-data alerts is
                // on. INVISIBLE keeps its space, so rows stay aligned.
                boolean showAlertIcon = follower.isUrgentLowEnabled() || follower.isLowEnabled()
                        || follower.isHighEnabled() || follower.isNoDataEnabled();
                convertView.findViewById(R.id.follower_alert_icon)
                        .setVisibility(showAlertIcon ? View.VISIBLE : View.INVISIBLE);

                boolean showGraphIcon = follower.hasTrendPermission();
                convertView.findViewById(R.id.follower_trend_graph_icon)
                           .setVisibility(showGraphIcon ? View.VISIBLE : View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.follower_alert_icon).setVisibility(View.GONE);
                convertView.findViewById(R.id.follower_trend_graph_icon).setVisibility(View.GONE);
                holder.m_followerStatus.setText(getStringFromFollowerState(follower.getState()));
                holder.m_followerStatus.setVisibility(View.VISIBLE);
            }

            configureListClickListener(position, convertView);

            return convertView;
        }

        // Looks up the resource id named "<prefix>3.<index>" used for UI test automation
        private int getIndexedAppiumID(String prefix, int index){
            String stringID = prefix + 3 + "." + index;
            Context context = TheApplicationContext.getApplicationContext();
            return context.getResources().getIdentifier(stringID, "id", activity.getApplicationContext().getPackageName());
        }

        /**
         * InviteExpired and InviteFailed share one message. Any state not listed, Active among
         * them, gives an empty string.
         */
        private String getStringFromFollowerState(FollowerState fs) {
            int stringId;
            switch (fs) {

                case CanceledBySubscriber:
                    stringId = R.string.dex_share_follower_removed;
                    break;
                case InviteExpired:
                case InviteFailed:
                    stringId = R.string.dex_share_invitation_expired;
                    break;
                case InviteWaiting:
                    stringId = R.string.dex_share_follower_invited;
                    break;
                case PausedByPublisher:
                    stringId = R.string.dex_share_follower_paused;
                    break;
                default:
                    return "";
            }
            return activity.getString(stringId);
        }

        private void configureListClickListener(int position, View convertView) {
            // The follower is captured at bind time. When the row is recycled, a new listener
            // replaces this one.
            final Follower follower = (Follower) getItem(position);
            convertView.setOnClickListener(view -> {
                Intent intent = new Intent(activity, EditFollowerActivity.class);
                // Only the subscription ID is passed, as a string, to the editor.
                intent.putExtra("subscriptionID", follower.getSubscriptionID().toString());
                activity.startActivity(intent);
            });
        }

        private LayoutInflater getLayoutInflater(){
            return (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    private void fireOptimizationsIntent() {
        Intent intent = new Intent();
        String packageName = getApplicationContext().getPackageName();

        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        // Request code 99 tags this settings request. After the user returns, onResume refreshes
        // and recomputes the doze status.
        startActivityForResult(intent, 99);
    }
}
