package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fendaria.WebAPI.oauth.AccessToken;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.notifications.NotificationDemoActivity;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.share.PostRealtimeEventService;
import com.fendaria.cgm.share.ShareServiceComponent;
import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;
import com.fendaria.cgm.time.SystemTime;
import com.google.common.base.Strings;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * What the phone gives the app and Robolectric lacks, as the host parts in com.fendaria.start
 * give it: each start of a service hands the service its own intent (ServiceHost), and the
 * media framework knows how long each alert sound lasts (PhoneMedia).
 */
public class HostPartsTest extends StartedApp
{
    @Test
    public void aQueuedRealtimeEventReachesTheServer() throws Exception
    {
        // Android creates the posting service at each start the app makes
        host(PostRealtimeEventService.class);
        CgmApplication app = startApp();
        completeSetup(app);
        AppSettings settings = app.getComponent(AppSettings.class);
        AccessToken token = ActivitiesConnections.instance().getFendariaLegalServices().getAccessToken("pat@example.org", "secret");
        settings.setAccessToken(token.getAccessToken());
        settings.setAccessTokenExpiryTime(token.getExpiryTime());
        ShareServiceComponent share = app.getComponent(ShareServiceComponent.class);
        share.login(token.getAccessToken(), share.getConsentStatusFromAccessToken(token.getAccessToken()));
        // real-time events without the Share tutorial and a follower, as the app's Pro settings have it
        settings.setShareAlwaysEnabled(true);

        // its QUEUE_EVENT start puts the carbs event in the pending list, a SEND_EVENT start posts the list
        ActivitiesConnections.instance().getCGMProvider().setUserEvent(UserEvent.createCarbsEvent(SystemTime.getCurrentSystemTime(), 45));
        await(() -> !Strings.isNullOrEmpty(settings.getPendingRealtimeEvents()));
        PostRealtimeEventService.postEvents();
        await(() -> Strings.isNullOrEmpty(settings.getPendingRealtimeEvents()));
        assertEquals(1, share.getWebservice().readEvents().get(EventType.UserEventRecord).size());
    }

    @Test
    public void urgentLowNotificationIsPostedWithItsSound() throws Exception
    {
        CgmApplication app = startApp();
        NotificationDemoActivity demo = Robolectric.buildActivity(NotificationDemoActivity.class).setup().get();
        ListView list = demo.findViewById(R.id.notification_list);
        int row = NotificationType.UrgentLowGlucose.ordinal();
        // its send unmutes the phone for as long as the sound lasts, then posts it under the type's id
        list.getAdapter().getView(row, null, list).findViewById(R.id.notification_list_item).performClick();
        await(() -> shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(row) != null);
    }
}
