/*
 * Plays alert sounds on a dedicated background thread, so MediaPlayer setup, prepare and start
 * never run on the caller's thread. The public play and stop methods only package a request into a
 * Message and post it to the thread's Handler. PLAY_ID carries an AlertSound, PLAY_URI carries a
 * Uri plus a stream type, and STOP carries nothing. The inner AudioHandlerThread handles these
 * messages one at a time on its looper, creating one MediaPlayer lazily and resetting it before
 * each new sound. Because messages run in the order they are posted, a stop sent after a play
 * takes effect only after that play has been prepared and started.
 */
package com.fendaria.cgm.activities.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.enums.AlertSound;

import java.io.IOException;

public class MediaHandler
{
    String m_tag;
    String m_packageName;
    AudioHandlerThread m_audioHandlerThread;


    /**
     * The package name is looked up once here because raw resource names are resolved against it
     * later. The thread is started at once because getHandler needs its looper, and
     * HandlerThread.getLooper waits until that looper exists.
     */
    public MediaHandler(String tag)
    {
        m_tag = tag;
        m_packageName = TheApplicationContext.getApplicationContext().getPackageName();
        m_audioHandlerThread = new AudioHandlerThread(tag);
        m_audioHandlerThread.start();
    }

    /**
     * The AlertSound is turned into a raw resource id on the worker thread, not here, so this call
     * returns as soon as the message is queued.
     */
    public void play(AlertSound alertSound)
    {
        Message playMessage = Message.obtain();
        playMessage.what = PLAY_ID;
        playMessage.obj = alertSound;
        m_audioHandlerThread.getHandler().sendMessage(playMessage);
    }

    /**
     * arg1 carries the stream type, which the worker applies with setAudioStreamType before
     * prepare.
     */
    public void play(Uri alertSound, int stream)
    {
        Message playMessage = Message.obtain();
        playMessage.what = PLAY_URI;
        playMessage.obj = alertSound;
        playMessage.arg1 = stream;
        m_audioHandlerThread.getHandler().sendMessage(playMessage);
    }

    /**
     * STOP resets the player rather than releasing it, so the next play reuses the same
     * MediaPlayer instance.
     */
    public void stop()
    {
        Message msg = Message.obtain();
        msg.what = STOP;
        m_audioHandlerThread.getHandler().sendMessage(msg);
    }

    /**
     * These are the Message.what values handleMessage understands. Any other value reaches its
     * default branch, where the exception is caught and logged and false is returned.
     */
    private final static int PLAY_URI = 0;
    private final static int PLAY_ID = 1;
    private final static int STOP = 2;
    private final static int DESTROY = 3;

    class AudioHandlerThread extends HandlerThread implements Handler.Callback
    {
        /**
         * Created lazily on the first message and set back to null by destroyLocalPlayer, after
         * which the next message creates a fresh player.
         */
        private MediaPlayer m_mediaPlayer;
        private Handler m_handler;

        /**
         * These hold the last requested source. startPlayingNewAudio reads them, so they must be
         * set before it is called with RESOURCEID or URI.
         */
        private int m_resourceId;
        private Uri m_uri;
        private int m_stream;

        /**
         * Selectors passed to startPlayingNewAudio to choose which of the fields above is the data
         * source.
         */
        private static final int RESOURCEID = 10;
        private static final int URI = 11;

        protected AudioHandlerThread(String name)
        {
            super(name);
        }

        /**
         * Synchronized because play and stop may be called from different threads. The first
         * caller creates the single Handler bound to this thread's looper, and later callers reuse
         * it.
         */
        protected synchronized Handler getHandler()
        {
            if (m_handler == null)
            {
                m_handler = new Handler(this.getLooper(), this);
            }
            return m_handler;
        }

        /**
         * Runs on the worker looper, and creates the player here before the switch, even for STOP.
         * Any exception is caught and logged, after which the method returns false and the thread
         * keeps running. That includes the RuntimeException startPlayingNewAudio rethrows for a
         * bad source.
         */
        @Override public boolean handleMessage(Message msg)
        {
            try
            {
                if (m_mediaPlayer == null)
                {
                    setupMediaPlayer();
                }

                Context context = TheApplicationContext.getApplicationContext();
                switch (msg.what)
                {
                    case PLAY_ID:
                        AlertSound alert = (AlertSound)msg.obj;
                        String resourceName = alert.getAlertSoundFileName();
                        // getIdentifier returns 0 when no raw resource has this name.
                        // openRawResourceFd then throws Resources.NotFoundException, which falls
                        // to the generic catch in startPlayingNewAudio and is only logged.
                        m_resourceId = context.getResources().getIdentifier(resourceName, "raw", m_packageName);
                        startPlayingNewAudio(context, RESOURCEID);
                        break;
                    case PLAY_URI:
                        m_uri = (Uri) msg.obj;
                        m_stream = msg.arg1;
                        startPlayingNewAudio(context, URI);
                        break;
                    case STOP:
                        stopPlayingExistingAudio();
                        break;
                    case DESTROY:
                        destroyLocalPlayer();
                        m_audioHandlerThread.quit();
                        break;
                    default:
                        throw new IllegalArgumentException("unknown message handler msg received");
                }
                return true;
            } catch (Exception e)
            {
                Log2.e(m_tag, "Exception thrown while handling thread message: ", e);
            }

            return false;
        }

        /**
         * start must follow a successful prepare. If the player is in the wrong state it is reset
         * to Idle, so the next request can set a new data source.
         */
        private void playSound()
        {
            try
            {
                m_mediaPlayer.start();
            } catch (IllegalStateException e)
            {
                Log2.e(m_tag, "Cannot start media player: ", e);
                //we are in an unknown state. Best to reset it.
                m_mediaPlayer.reset();
            }
        }

        private void setupMediaPlayer()
        {
            // Create the MediaPlayer and release it on any player error
            m_mediaPlayer = new MediaPlayer();
            // On any player error the listener frees the player, so the next message builds a new
            // one. Returning false marks the error as not handled for MediaPlayer.
            m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    Log2.error(m_tag, "POSSIBLE CRITICAL ERROR - media player error: (" + what + "," + extra + ")");
                    destroyLocalPlayer();
                    return false;
                }
            });
        }

        /**
         * The steps run in a fixed order: reset, set the data source, prepare, then start. prepare
         * is synchronous, so it blocks this worker thread until the media is ready. An
         * IllegalStateException resets the player. An IllegalArgumentException or IOException is
         * logged and rethrown wrapped, then caught again in handleMessage. Anything else is only
         * logged.
         */
        private void startPlayingNewAudio(Context context, int datasource)
        {
            if (m_mediaPlayer == null)
            {
                Log2.error(m_tag, "Cannot start. Media player is null!");
                return;
            }

            try
            {
                // The player should be in IDLE state after reset is called.
                // One must call reset() to bring the player back to the Idle state after an error has occurred.
                stopPlayingExistingAudio();

                switch (datasource)
                {
                    case RESOURCEID:
                        // The descriptor is closed in the finally block whether or not
                        // setDataSource succeeds, so none is left open.
                        AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(m_resourceId);
                        try
                        {
                            m_mediaPlayer
                                    .setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                                            fileDescriptor.getLength());
                        } finally
                        {
                            fileDescriptor.close();
                        }
                        break;
                    case URI:
                        m_mediaPlayer.setDataSource(context, m_uri);
                        // The stream type has to be set before prepare for it to apply to this
                        // playback.
                        m_mediaPlayer.setAudioStreamType(m_stream);
                        break;
                    default:
                        throw new IllegalArgumentException("Tried to play unknown data source");
                }

                // Note: you should never call prepareAsync() or prepare() from onBufferingUpdate()
                // because it might cause a deadlock.
                m_mediaPlayer.prepare();

                playSound();

            } catch (IllegalStateException ise)
            {
                Log2.e(m_tag, "Failed to prepare mediaplayer for playback: ", ise);

                //we are in an unknown state. Best to reset it.
                m_mediaPlayer.reset();

            } catch (IllegalArgumentException | IOException exception)
            {
                Log2.e(m_tag, "Failed to prepare mediaplayer for playback: ", exception);
                throw new RuntimeException(exception);
            } catch (Exception exception) // keep any other failure from crashing the app
            {
                Log2.e(m_tag, "Failed to prepare mediaplayer for playback: ", exception);
            }
        }

        /**
         * reset and release free the player's native resources, and clearing the field makes the
         * next handleMessage create a new player. A second call does nothing because of the null
         * check.
         */
        private void destroyLocalPlayer()
        {
            if (m_mediaPlayer == null)
            {
                return;
            }

            m_mediaPlayer.reset();
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }

        /**
         * reset returns the player to Idle from any state, which stops current playback and allows
         * a new data source to be set.
         */
        private void stopPlayingExistingAudio()
        {
            if (m_mediaPlayer == null)
            {
                return;
            }
            m_mediaPlayer.reset();
        }
    }
}
