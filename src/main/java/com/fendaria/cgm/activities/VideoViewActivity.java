/*
 * Plays a video from a URL passed in the launching intent and resumes from a remembered position.
 * The static s_stopPosition holds that position in milliseconds: it is saved on pause and by
 * PhoneCallListener during calls, applied when the player is prepared, seeded from an optional
 * seek extra, and reset to zero when playback completes or the user backs out.
 * m_restartFromBegining marks those two endings so that onPause does not save a position over the
 * reset. Completion and errors are logged for tech support when a title extra is present.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity {

    private VideoView m_videoView;

    public static final String EXTRA_VIDEO_URL = "videoURL";
    public static final String EXTRA_VIDEO_TITLE = "videoTitle";
    private static final String EXTRA_VIDEO_SEEK_SECONDS = "videoSeekSeconds";

    private MediaPlayer m_mediaPlayer;

    /**
     * Static, so it outlives this instance and carries the position into the next launch.
     */
    static int s_stopPosition = 0;
    private PhoneStateListener m_phoneStateListener;
    private TelephonyManager m_telephonyManager;

    /**
     * True after completion or back, and cleared again when a player is prepared.
     */
    private boolean m_restartFromBegining = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // Set up the media controller widget and attach it to the videoView.
        if (getIntent() == null ||
            getIntent().getStringExtra(EXTRA_VIDEO_URL) == null)
        {
            // Without the URL extra the activity fails during creation.
            throw new IllegalArgumentException("Must set EXTRA_VIDEO_URL.");
        }
        m_videoView = findViewById(R.id.videoView);
        Log2.info("Test", getVideoUrl());
        m_videoView.setMediaController(new MediaController(this));
        m_videoView.setVideoURI(getVideoUrl());
        // Runs once the source is ready: the player is kept for pausing and release, and playback
        // starts at the saved position.
        m_videoView.setOnPreparedListener(mediaPlayer -> {
            m_restartFromBegining = false;
            m_mediaPlayer = mediaPlayer;
            m_videoView.seekTo(s_stopPosition);
            m_videoView.start();
        });
        m_videoView.setOnCompletionListener(mediaPlayer -> {
            Intent intent = new Intent();
            // The result is set before finish so the caller receives RESULT_OK.
            intent.putExtra(VideoViewActivity.EXTRA_VIDEO_URL, EXTRA_VIDEO_SEEK_SECONDS);
            VideoViewActivity.this.setResult(RESULT_OK,intent);
            // Reset to zero so the next launch starts at the beginning and onPause leaves the
            // position alone.
            s_stopPosition = 0;
            m_restartFromBegining = true;
            String videoTitle = getVideoTitle();
            if (! videoTitle.isEmpty())
                TechSupportLogger.logVideoSuccessful(videoTitle, getLocalizedVideoUrl());

            VideoViewActivity.this.finish();

        });

        m_videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            String videoTitle = getVideoTitle();
            if (! videoTitle.isEmpty())
                TechSupportLogger.logVideoFailed(videoTitle, getLocalizedVideoUrl());
            // Returning false leaves VideoView's default error handling in place.
            return false;
        });

        m_videoView.requestFocus();

        // The extra is in seconds, e.g. 90 becomes 90000 ms. It is also stored in s_stopPosition
        // because the prepared listener seeks there. Zero, or the -1 default when the extra is
        // absent, leaves the position untouched.
        long seekTime = getIntent().getLongExtra(EXTRA_VIDEO_SEEK_SECONDS, -1);
        if(seekTime > 0) {
            m_videoView.seekTo((int) TimeUnit.SECONDS.toMillis(seekTime));
            s_stopPosition = (int) TimeUnit.SECONDS.toMillis(seekTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so calls are only watched while the
        // screen is in front.
        createPhoneCallListener();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Skipped after completion or back, which have already reset the position to zero.
        if (! m_restartFromBegining) {
            s_stopPosition = getCurrentPosition();
            pauseVideo();
        }
        //Remove the phone call listener
        m_telephonyManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Set after the default back handling so the onPause that follows does not save the
        // current position, and the next launch starts from the beginning.
        m_restartFromBegining=true;
        s_stopPosition = 0;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The player exists only if preparation happened; it is released and the reference
        // dropped.
        if (m_mediaPlayer != null)
            m_mediaPlayer.release();
        m_mediaPlayer = null;
    }

    /**
     * Does nothing until a player has been prepared.
     */
    final void pauseVideo()
    {
        if (m_mediaPlayer != null)
            m_videoView.pause();
    }

    /**
     * Before preparation the saved position is returned, so saving it again keeps the same value.
     */
    final int getCurrentPosition()
    {
        if (m_mediaPlayer == null)
            return s_stopPosition;
        else
            return m_videoView.getCurrentPosition();
    }

    private void createPhoneCallListener() {
        m_phoneStateListener = new PhoneCallListener(this);
        m_telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // Listening is skipped when the telephony service is unavailable.
        if (m_telephonyManager != null)
            m_telephonyManager.listen(m_phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    }

    private Uri getVideoUrl() {
        // Parses the URL extra into a Uri; with localization enabled it goes through
        // getLocalizedVideoUrl, which reads the same extra.
        if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().localizationEnabled()) {
            return Uri.parse(getLocalizedVideoUrl());
        } else {
            return Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL));
        }
    }

    private String getLocalizedVideoUrl() {
        return getIntent().getStringExtra(EXTRA_VIDEO_URL);
    }

    /**
     * A missing title becomes an empty string, which switches off tech-support logging in the
     * completion and error listeners.
     */
    private String getVideoTitle()
    {
        return getIntent().getStringExtra(EXTRA_VIDEO_TITLE) == null ? "" : getIntent().getStringExtra(EXTRA_VIDEO_TITLE);
    }
}
