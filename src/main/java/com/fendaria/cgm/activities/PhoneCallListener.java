/*
 * Pauses the video in the VideoViewActivity it holds when a call rings or goes off hook, first
 * copying the current position into the shared static so playback can resume there.
 */
package com.fendaria.cgm.activities;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {
    final VideoViewActivity activity;

    PhoneCallListener(VideoViewActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        if ((state == TelephonyManager.CALL_STATE_OFFHOOK) ||
                (state == TelephonyManager.CALL_STATE_RINGING)) {

            VideoViewActivity.s_stopPosition = activity.getCurrentPosition();
            activity.pauseVideo();
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
