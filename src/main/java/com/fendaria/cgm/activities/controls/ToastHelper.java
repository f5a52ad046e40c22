/*
 * Shows centred custom toasts with an optional icon and optional message for a set time, then runs
 * an optional callback. Each public show method picks an icon and duration and calls showToast,
 * which builds the view on the UI thread and hands off to showToastWithDuration. That method
 * cancels the toast with a CountDownTimer. A static test duration, shared by all instances,
 * overrides every per-call duration when set.
 */
package com.fendaria.cgm.activities.controls;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaria.cgm.activities.R;

import java.util.concurrent.TimeUnit;

public class ToastHelper {

	/**
	 * Test durations above this pick Toast.LENGTH_LONG; all others pick LENGTH_SHORT.
	 */
	private static final long TOAST_DURATION_THRESHOLD_IN_MILLIS = 2500;
	private static final long TOAST_DURATION_IN_MILLIS_FOR_TESTING = 3500;
	private static final long DURATION_CHECK_DELAY_IN_MILLIS = 500;
	private static final long RED_X_TOAST_DURATION_IN_MILLIS = 1500;
	private static final long GREEN_CHECK_TOAST_DURATION_IN_MILLIS = 1500;
	private static final long TEXTLESS_GREEN_CHECK_TOAST_DURATION_IN_MILLIS = 1000;
	/**
	 * Stored in milliseconds; zero means the per-call duration is used.
	 */
	static long s_toastTestDuration;

	public static void setToastTestDuration(long toastTestDuration) {
		// The argument is in seconds, so 5 is stored as 5000 ms.
		s_toastTestDuration = TimeUnit.SECONDS.toMillis( toastTestDuration );
	}

	Activity m_activity;
	/**
	 * Runs after each toast is cancelled; read at that moment, so a later set also affects toasts
	 * already showing.
	 */
	Runnable m_onToastDisappeared;

	public ToastHelper(Activity activity) {
		m_activity = activity;
	}

	public void setOnToastDisappeared(Runnable onToastDisappeared) {
		m_onToastDisappeared = onToastDisappeared;
	}

	private void showToast(int imageId, @Nullable final String message, final long timeInMilliseconds) {
		// Posting to the UI thread lets the show methods be called from any thread.
		m_activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				ViewGroup toastView = inflateToastView();
				setupImageView( toastView, imageId );
				setupTextView( toastView, message );

				final Toast toast = new Toast( m_activity.getApplicationContext() );
				toast.setGravity( Gravity.CENTER, 0, 0 );

				// The system length only depends on the test duration. For example, 5000 ms is
				// above 2500 and picks LENGTH_LONG, while no test duration picks LENGTH_SHORT.
				if (s_toastTestDuration > TOAST_DURATION_THRESHOLD_IN_MILLIS) {
					toast.setDuration( Toast.LENGTH_LONG );
				} else {
					toast.setDuration( Toast.LENGTH_SHORT );
				}

				toast.setView( toastView );
				showToastWithDuration( toast, timeInMilliseconds );
			}

			private ViewGroup inflateToastView() {
				LayoutInflater infalter = m_activity.getLayoutInflater();
				// Inflating with a non-null root attaches the layout to the new FrameLayout and
				// returns that FrameLayout, which then wraps toast_base.
				return (ViewGroup) infalter.inflate( R.layout.toast_base, new FrameLayout( m_activity ) );
			}

			private void setupImageView(View toastView, int imageId) {
				ImageView toastImageView = toastView.findViewById( R.id.toast_image );

				// An id of 0 means no icon, so the image view is removed from the layout.
				if (imageId != 0) {
					toastImageView.setImageDrawable( m_activity.getDrawable( imageId ) );
				} else {
					toastImageView.setVisibility( View.GONE );
				}
			}

			private void setupTextView(View toastView, @Nullable String message) {
				TextView toastMessage = toastView.findViewById( R.id.toast_message_text );

				// A null message removes the text view, giving an icon-only toast.
				if (message == null) {
					toastMessage.setVisibility( View.GONE );
				} else {
					toastMessage.setText( message );
				}
			}
		} );
	}

	final void showToastWithDuration(final Toast toast, final long duration) {
		// For example, a test duration of 5000 ms wins over a red X's 1500 ms. With no test
		// duration, the per-call value is used.
		final long timeToShow = (s_toastTestDuration > 0 ? s_toastTestDuration : duration);
		toast.show();
		// The tick interval only sets how often the empty onTick runs; only onFinish has an
		// effect.
		new CountDownTimer( timeToShow, DURATION_CHECK_DELAY_IN_MILLIS ) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				toast.cancel();
				if (m_onToastDisappeared != null) {
					m_onToastDisappeared.run();
				}
			}
		}.start();
	}

	public void showRedXToast(int resid) {
		showToast( R.drawable.ic_red_x, m_activity.getString( resid ), RED_X_TOAST_DURATION_IN_MILLIS );
	}

	public void showRedXToastForTesting(String message) {
		showToast( R.drawable.ic_red_x, message, TOAST_DURATION_IN_MILLIS_FOR_TESTING );
	}

	public void showGreenCheckToast(int resid) {
		showToast( R.drawable.ic_green_check, m_activity.getString( resid ), GREEN_CHECK_TOAST_DURATION_IN_MILLIS );
	}

	public void showGreenCheckToastForTesting(String message) {
		showToast( R.drawable.ic_green_check, message, TOAST_DURATION_IN_MILLIS_FOR_TESTING );
	}

	public void showGreenCheckToast() {
		showToast( R.drawable.ic_green_check, null, TEXTLESS_GREEN_CHECK_TOAST_DURATION_IN_MILLIS );
	}

	/**
	 * Passing image id 0 hides the icon, and the caller chooses the duration.
	 */
	public void showNoImageToast(int resid, long timeInMilliseconds) {
		showToast( 0, m_activity.getString( resid ), timeInMilliseconds );
	}
}
