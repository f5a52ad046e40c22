package com.fendaria.cgm.share;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.fendaria.cgm.ComponentProvider;
import com.fendaria.cgm.alert.AlertStateChange;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.model.enums.FollowerState;
import com.fendaria.cgm.share.webservice.jsonobjects.PostEventsContainer;
import com.fendaria.cgm.share.webservice.jsonobjects.events.AlertEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.BaseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.GlucoseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.MeterEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.TxMotionRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.UserEventRecord;
import com.fendaria.cgm.share.webservice_exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.time.TimeBase;

import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PostRealtimeEventService extends IntentService
{
	
	private static final String TAG = PostRealtimeEventService.class.getSimpleName();
	private static final String ACTION_QUEUE = "com.fendaria.cgm.share.action.QUEUE_EVENT";
    private static final String ACTION_SEND = "com.fendaria.cgm.share.action.SEND_EVENT";
	private static final String EXTRA_CONTENT = "com.fendaria.cgm.share.extra.EXTRA_CONTENT";

	/**
	 * When a new event is added, queued events older than this are dropped. One day is 86,400,000
	 * ms.
	 */
	private static final long RECORD_MAX_AGE = TimeUnit.DAYS.toMillis(1);

	/**
	 * Holds the application context from init, so it outlives any activity. The static entry
	 * points read it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context s_context;
    private ShareServiceComponent m_shareService = null;
	private AppSettings m_keyValueAccessor = null;

	public PostRealtimeEventService()
	{
		super(PostRealtimeEventService.class.getSimpleName());
	}
	
	/**
	 * Must run before postEvents or queueEvent. postEvents throws IllegalStateException while
	 * s_context is null.
	 */
	public static synchronized void init(Application context)
	{
		s_context = context;
	}
    /**
     * Starts this service to post real time events any currently queued events. If
     * the service is already performing a task this action will be queued.
     * @see IntentService
     */
    public static void postEvents()
    {
 	   if(s_context == null)
 	   {
 		  throw new IllegalStateException("Application context not set"); 
 	   }
 	   
       // This only starts the service. Posting happens later on the worker thread in
       // handleActionPostEvent.
       Intent intent = new Intent(s_context, PostRealtimeEventService.class);
       intent.setAction(ACTION_SEND);
       s_context.startService(intent);

    }

    /**
	 * Add the {@link Glucose} object to a queue of events to be sent up to Share servers.
	 * @param glucose a non-null event.
	 */
	public static void queueEvent(@NonNull Glucose glucose)
    {
		if(s_context == null)
		{
			throw new IllegalStateException("Application context not set");
		}

        Intent intent = new Intent(s_context, PostRealtimeEventService.class);
        intent.setAction(ACTION_QUEUE);
        // The record is built here on the caller's thread and carried as a Parcelable extra, even
        // if the worker later drops it.
        intent.putExtra(EXTRA_CONTENT, new GlucoseEventRecord(glucose));
		s_context.startService(intent);
    }

    /**
     * Add the {@link MotionDataRecord} object to a queue of events to be sent up to Share servers.
     * @param motionDataRecord a non-null object.
     */
    public static void queueEvent(@NonNull MotionDataRecord motionDataRecord)
    {
        if (s_context == null)
        {
            throw new IllegalStateException("Application context not set");
        }

        Intent intent = new Intent(s_context, PostRealtimeEventService.class);
        intent.setAction(ACTION_QUEUE);
        intent.putExtra(EXTRA_CONTENT, new TxMotionRecord(motionDataRecord));
        s_context.startService(intent);
    }

	/**
	 * Add the {@link Meter} object to a queue of events to be sent up to Share servers.
	 * @param meter a non-null object.
	 */
	public static void queueEvent(@NonNull Meter meter)
	{
		if(s_context == null)
		{
			throw new IllegalStateException("Application context not set");
		}

		Intent intent = new Intent(s_context, PostRealtimeEventService.class);
		intent.setAction(ACTION_QUEUE);
		intent.putExtra(EXTRA_CONTENT, new MeterEventRecord(meter));
		s_context.startService(intent);
	}

	/**
	 * Add the UserEvent object to the queue of pending real-time events.
	 * @param userEvent a non-null reference.
	 */
	public static void queueEvent(@NonNull UserEvent userEvent)
	{
		if(s_context == null)
		{
			throw new IllegalStateException("Application context not set");
		}

		Intent intent = new Intent(s_context, PostRealtimeEventService.class);
		intent.setAction(ACTION_QUEUE);
		intent.putExtra(EXTRA_CONTENT, new UserEventRecord(userEvent));
		s_context.startService(intent);
	}

	/**
	 * Add the {@link AlertStateChange} object to a queue of events to be sent up to Share servers.
	 * @param alertStateChange a non-null object.
	 */
	public static void queueEvent(@NonNull AlertStateChange alertStateChange)
	{
		Intent intent = new Intent(s_context, PostRealtimeEventService.class);
		intent.setAction(ACTION_QUEUE);
		intent.putExtra(EXTRA_CONTENT, new AlertEventRecord(alertStateChange));
		s_context.startService(intent);
	}

	/**
	 * IntentService handles intents one at a time on one worker thread, so queue and send never
	 * interleave within this service. Null intents and unknown actions are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_QUEUE.equals(action))
			{
				BaseEventRecord baseEventRecord = intent.getParcelableExtra(EXTRA_CONTENT);
				queueEvent(baseEventRecord);
			}
			else if (ACTION_SEND.equals(action))
			{
				handleActionPostEvent();
			}
		}
	}

	/**
	 * Rewrites the whole pending list in settings on each call. If either component is
	 * unavailable, the event is dropped without logging.
	 */
	private synchronized void queueEvent(BaseEventRecord baseEventRecord)
	{
		if (m_shareService == null) {
			m_shareService = ((ComponentProvider)getApplication()).getComponent(ShareServiceComponent.class);
			if(m_shareService == null)
				return;
		}

		if(m_keyValueAccessor == null) {
			m_keyValueAccessor = ((ComponentProvider) getApplication()).getComponent(AppSettings.class);
			if(m_keyValueAccessor == null)
				return;
		}

		// When always-enabled is set, the tutorial, Share-enabled and follower checks are skipped.
		// The opt-out check below still applies.
		if(!m_keyValueAccessor.getShareAlwaysEnabled())
        {
			if(!m_keyValueAccessor.hasCompletedShareTutorial())
			{
				PostRealtimeEventsLogger.logTutorialNotCompleted();
				return;
			}
			// Resetting each log-once flag after its gate passes lets that message appear again
			// the next time the condition blocks posting.
			PostRealtimeEventsLogger.enableTutorialNotCompletedLog();

			if(!m_keyValueAccessor.getShareEnabled())
			{
				PostRealtimeEventsLogger.logShareNotEnabled();
				return;
			}
			PostRealtimeEventsLogger.enableShareNotEnabledLog();

			if (!hasPotentialFollowers())
			{
				PostRealtimeEventsLogger.logNoFollowers();
				return;
			}
		}
		// Runs on both paths, including when the always-enabled branch skipped the follower check.
		PostRealtimeEventsLogger.enableNoFollowersLog();

		// If the user opted out of data consent, there is no more to do.
		if (m_keyValueAccessor.getDataConsentStatus() == DataConsentStatus.OptedOut)
		{
			PostRealtimeEventsLogger.logOptedOut();
			return;
		}
		PostRealtimeEventsLogger.enableOptedOutLog();

		String pendingEventsJson = m_keyValueAccessor.getPendingRealtimeEvents();
		PostEventsContainer eventsContainer;

		// A missing or empty string means nothing is pending, so a fresh container is started.
		if (pendingEventsJson != null && !pendingEventsJson.isEmpty())
		{
			// Get the last events that were queued, drop the old ones and add the new event to it.
			eventsContainer = GsonFactory.get().fromJson(pendingEventsJson, PostEventsContainer.class);
			// Trimming happens before adding, so the new record is not subject to this age check.
			eventsContainer.trimOldEvents(RECORD_MAX_AGE);
			eventsContainer.addEvent(baseEventRecord);
		}

		else
		{
			eventsContainer = new PostEventsContainer(baseEventRecord);
		}

		pendingEventsJson = GsonFactory.get().toJson(eventsContainer);

		m_keyValueAccessor.setPendingRealtimeEvents(pendingEventsJson);
	}
	
	/**
	 * isConnectedOrConnecting is also true while a connection is still being set up, so passing
	 * this check does not guarantee the post succeeds.
	 */
	private boolean validateInternetConnection(Context context) {

    	ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        boolean isConnected = activeNetworkInfo != null
                && activeNetworkInfo.isConnectedOrConnecting();

        return isConnected;

    }

    /**
     * Handle action SEND in the provided background thread.
     */
	private synchronized void handleActionPostEvent()
	{
		if(m_shareService == null) {
			m_shareService = ((ComponentProvider)getApplication()).getComponent(ShareServiceComponent.class);
			if(m_shareService == null)
				return;
		}

		if(m_keyValueAccessor == null) {
			m_keyValueAccessor = ((ComponentProvider) getApplication()).getComponent(AppSettings.class);
			if(m_keyValueAccessor == null)
				return;
		}

		// Returns early when the stored string or the parsed container is empty. In that case no
		// connectivity check or log happens.
		String pendingEventsJson = m_keyValueAccessor.getPendingRealtimeEvents();
		if(pendingEventsJson == null || pendingEventsJson.isEmpty())
		{
			return;
		}

		PostEventsContainer eventsContainer = GsonFactory.get().fromJson(pendingEventsJson, PostEventsContainer.class);
		if(eventsContainer == null || eventsContainer.isEmpty())
		{
		    return;
		}

		// This is checked only once there is something to send, so logNoInternet fires only when
		// events are waiting.
		if (!validateInternetConnection(getApplicationContext()))
		{
			PostRealtimeEventsLogger.logNoInternet();
			return;
		}

		// Runtime exceptions other than those caught below propagate out of onHandleIntent and
		// leave the pending list untouched.
		try
		{
			// The whole container is sent in one call. On success the list is cleared, and this
			// thread is the service's only writer, so no queued event is lost between read and
			// clear.
			m_shareService.getWebservice().postEvents(eventsContainer, TimeBase.currentTimeMilliseconds());

			Log2.debug(TAG, "posted events:" + eventsContainer);

			m_keyValueAccessor.setPendingRealtimeEvents(null);
		}
		catch(UnknownWSException e)
		{
			// Clear the pending events.
			m_keyValueAccessor.setPendingRealtimeEvents(null);
		}
		catch (IntegrityCheckFailedWSException | ServerUnreachableWSException | ServiceUnavailableWSException e)
		{
			// The pending events are kept.
		}
	}


	/**
	 * @return True if any of the Followers are {@code FollowerState.Created}, {@code FollowerState.InviteWaiting},
	 * {@code FollowerState.Active}, {@code FollowerState.PausedByPublisher} or
	 * {@code FollowerState.PausedBySubscriber}, false otherwise.
	 */
	private boolean hasPotentialFollowers()
	{
		// Without the component, no followers can be listed, so this reports false.
		if (m_shareService == null)
			return false;

		// An empty list returns false. Only the five listed states count.
		for (Follower follower : m_shareService.listFollowers())
		{
			FollowerState state = follower.getState();

			if (state == FollowerState.Created ||
					state == FollowerState.InviteWaiting ||
					state == FollowerState.Active ||
					state == FollowerState.PausedByPublisher ||
					state == FollowerState.PausedBySubscriber)
				return true;
		}

		return false;
	}
}
