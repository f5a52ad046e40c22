/*
 * Schedules and uploads bulk data posts. The app and transmitter events lead either to
 * createPostIfNeeded, which throttles on the stored last post time and success flag, or straight
 * to createPost. createPost builds posts from the stored last post time up to five minutes before
 * now, halving oversized windows, and queues them serialized in the DataStore. It then deletes
 * older logs and uploads the queued posts. The last post time, the success flag and the queue live
 * in the DataStore, and the post-creating methods synchronize on this instance.
 */
package com.fendaria.cgm.bulkdata;

import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataPost;
import com.fendaria.cgm.bulkdata.utils.IsMmolDisplayModeProvider;
import com.fendaria.cgm.bulkdata.webservice.BulkDataWebservice;
import com.fendaria.cgm.bulkdata.webservice.BulkDataWebserviceComponent;
import com.fendaria.cgm.bulkdata.webservice.exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.data.DataStore;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.time.SystemTime;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BulkDataComponent implements BulkDataService
{
	// BulkData Webservice constants.
	private static final int ONE_MEGABYTE = 1048576;

	// BulkData Post settings.
	private static final long SUCCESSFUL_POST_DELAY = TimeUnit.MINUTES.toSeconds(60);
	/**
	 * After a failed or skipped upload the next throttled post is allowed after 30 minutes instead
	 * of 60.
	 */
	private static final long FAILED_POST_DELAY = TimeUnit.MINUTES.toSeconds(30);
	/**
	 * Data from the last five minutes is kept out of each post, and no post is built if the last
	 * one ended less than this long ago.
	 */
	private static final long SMOOTHED_DATA_DELAY = TimeUnit.MINUTES.toSeconds(5);

	private DataStore m_dal;
	private BulkDataBundleBuilder m_bundleBuilder;
	private BulkDataWebservice m_webService;
	private ShareService m_shareService;

	/**
	 * Creates a new component.
	 */
	public BulkDataComponent(DataStore dal, CgmService cgmService, ServerConfiguration serverConfig, String recordStream, String usRecordStream, IsMmolDisplayModeProvider isMmolDisplayModeProvider, String phoneSourceStream, ShareService shareService)
	{
		m_dal = dal;

		// Initialize the webservice
		m_webService = new BulkDataWebserviceComponent(serverConfig, shareService, phoneSourceStream);

		//Initialize BundleBuilder
		BulkDataRecordReader reader = new BulkDataRecordReader(m_dal, cgmService, recordStream, usRecordStream, isMmolDisplayModeProvider);
		// The installation ID is read once here and reused for every post header.
		m_bundleBuilder = new BulkDataBundleBuilder(reader, m_dal.getInstallationID(), phoneSourceStream);

		m_shareService = shareService;
	}

	private boolean isUserLoggedIn()
	{
		// A stored patient ID is the only test for a logged-in user.
		return (m_dal.getPatientID() != null);
	}

	@Override
	public void onAppEnteredForeground()
	{
		onTransmitterCommunicationEvent();
	}

	@Override
	public void onNonInitialOptInDataConsent()
	{
		// Runs on a new thread and skips the time throttle in createPostIfNeeded.
		new Thread(() ->
		{
			createPost();
		}).start();
	}

	@Override
	public void onContactTechSupport()
	{
		new Thread(() ->
		{
			createPost();
		}).start();
	}

	@Override
	public void onFatalException()
	{
		// Runs on the caller's thread, so it blocks until posts are built and the upload attempt
		// finishes.
		createPost();
	}

	@Override
	public void onTransmitterCommunicationEvent()
	{
		new Thread(this::createPostIfNeeded).start();
	}

	public synchronized void createPostIfNeeded()
	{
		Log2.debug("BulkData", "createPostIfNeeded() ");

		if (!isUserLoggedIn()) {
			return;
		}

		long currentTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
		// For example, with the last post at 1000 and now 3000, 2000 seconds have passed: below
		// 3600 after a success, so nothing happens, but at least 1800 after a failure, so a post
		// follows.
		long timeSinceLastPostInSeconds = currentTimeInSeconds - m_dal.getLastPostTime();
		long postDelay = (m_dal.wasLastPostSuccessful() ? SUCCESSFUL_POST_DELAY : FAILED_POST_DELAY);

		Log2.debug("BulkData", "createPostIfNeeded() timeSinceLastPost: " + timeSinceLastPostInSeconds + ", postThreshold: " + postDelay);

		if (timeSinceLastPostInSeconds < postDelay)
			return;

		try
		{
			// An UnknownWSException from token validation is swallowed so the post still goes
			// ahead.
			m_shareService.validateAccessToken();
		}
		catch (UnknownWSException e)
		{
			// Token validation failures are ignored
		}

		// Delete old records and submit
		createPost();
	}

	private synchronized void createPost()
	{
		Log2.debug("BulkData", "createPost()");

		TransmitterId transmitterID = m_dal.getTransmitterID();

		if (transmitterID == null)
			return;

		long currentTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
		long startTimeInSeconds = m_dal.getLastPostTime();
		// For example, with now 10000 the window ends at 9700.
		long endTimeInSeconds = currentTimeInSeconds - SMOOTHED_DATA_DELAY;
		long timeSinceLastPostInSeconds = currentTimeInSeconds - startTimeInSeconds;

		Log2.debug("BulkData", "createPost() timeSinceLastPost: " + timeSinceLastPostInSeconds + ", delayTime: " + SMOOTHED_DATA_DELAY);

		// A last post time after now, as set by tearDown, also gives a negative value here and
		// stops the post.
		if (timeSinceLastPostInSeconds < SMOOTHED_DATA_DELAY)
			return;

		// Posts are queued before old logs are deleted, and logs are deleted only up to the same
		// end, so newer logs remain for the next window.
		createPost(transmitterID, startTimeInSeconds, endTimeInSeconds);

		cleanRecordsBeforeTime(endTimeInSeconds);

		post();
	}

	private void createPost(TransmitterId transmitterID, long startTimeInSeconds, long endTimeInSeconds)
	{
		while (startTimeInSeconds < endTimeInSeconds)
		{
			Log2.debug("BulkData", "createPost() s: " + startTimeInSeconds + ", e: " + endTimeInSeconds);

			UUID patientID = m_dal.getPatientID();

			// The builder is asked for a window that ends one second before endTimeInSeconds.
			DataPost post = m_bundleBuilder.createPostWithTimeFrame(patientID, transmitterID, startTimeInSeconds, endTimeInSeconds - 1);
			if (post == null)
				return;

			String serializedPost = post.toJSON();

			// If the post is too big, post the first half of the time frame and continue with the second half
			if (serializedPost.length() > ONE_MEGABYTE)
			{
				// For example, start 1000 and end 1010 give mid 1005: 1000 to 1005 is handled
				// recursively, then the loop retries 1005 to 1010. With end only one second after
				// start, mid equals start and the loop stops.
				long midTimeInSeconds = startTimeInSeconds + (endTimeInSeconds - startTimeInSeconds) / 2;
				if (midTimeInSeconds == startTimeInSeconds)
					break;
				createPost(transmitterID, startTimeInSeconds, midTimeInSeconds);
				startTimeInSeconds = midTimeInSeconds;
				continue;
			}

			m_dal.addDataPost(post.getSequenceNumber(), serializedPost);
			// The stored sequence number becomes the start of the next window, so each queued post
			// moves the start forward.
			m_dal.setLastPostTime(post.getSequenceNumber());
			return;
		}

		// Reached only through the break above, when a one-second window is still over one
		// megabyte.
		Log2.error(getClass().getSimpleName(), "CRITICAL FAILURE IN DATA POST: Post was too big to be uploaded, but we couldn't split it because it only contained data from a single second." +
				" All of the data within this single second is lost." +
				" The unix timestamp of this second was: " + startTimeInSeconds);
	}

	private void post()
	{
		// Opting out leaves queued posts in place and marks the post as failed, so the 30-minute
		// throttle applies next.
		if (m_dal.getDataConsentStatus() == DataConsentStatus.OptedOut)
		{
			Log2.debug("BulkData", "Opted out of data upload, no post.");

			m_dal.setWasLastPostSuccessful(false);
			return;
		}

		for (String serializedPost : m_dal.readDataPosts())
		{
			DataPost post = (DataPost) DataPost.fromJSON(serializedPost, DataPost.class);

			try
			{
				m_webService.postPatientData2(post);

				// A post leaves the queue only after its upload returns without an exception.
				m_dal.deleteDataPost(post.getSequenceNumber());
				m_dal.setWasLastPostSuccessful(true);
			}
			catch (ServerUnreachableWSException | ServiceUnavailableWSException | IntegrityCheckFailedWSException e)
			{
				// Connectivity, availability and integrity failures stop the loop, leaving this
				// post and all later ones queued for the next attempt.
				m_dal.setWasLastPostSuccessful(false);
				return;
			}
			catch (com.fendaria.cgm.bulkdata.webservice.exceptions.UnknownWSException | UnknownWSException e)
			{
				m_dal.setWasLastPostSuccessful(false);

				// Unknown errors drop this post from the queue and go on to the next one.
				m_dal.deleteDataPost(post.getSequenceNumber());
			}
		}
	}

	private void cleanRecordsBeforeTime(long endTimeInSeconds)
	{
		m_dal.deleteTechSupportLogsBeforeTime(endTimeInSeconds);
		m_dal.deleteDebugLogsBeforeTime(endTimeInSeconds);
		m_dal.deleteCrashLogsBeforeTime(endTimeInSeconds);
		m_dal.deleteBluetoothLogsBeforeTime(endTimeInSeconds);
		m_dal.deleteAlertStateHistoryRecordsBeforeTime(endTimeInSeconds);
	}

	public void setBulkDataWebservice(BulkDataWebservice webService)
	{
		// Replaces the webservice that post() uses for all later uploads.
		m_webService = webService;
	}

	public BulkDataWebservice getWebservice()
	{
		return m_webService;
	}

	/**
	 * With the last post time at Long.MAX_VALUE, now minus that time is negative, so both
	 * createPostIfNeeded and createPost return early. Being synchronized, this waits for a post
	 * that is already running.
	 */
	public synchronized void tearDown()
	{
		// Push the last post time to the maximum so that no further posts are made
		m_dal.setLastPostTime(Long.MAX_VALUE);
	}
}
