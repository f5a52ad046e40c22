package com.fendaria.cgm.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns x/y/z sensor readings into portrait or landscape. The listener is called only when the
 * rounded band changes.
 */
public class SensorEventListenerImpl implements SensorEventListener
{
	/**
	 * This Enum is used by SensorEventListenerImpl and it's orientation listener to determine the device orientation.
	 */
	public enum Orientation
	{
		/**
		 * The device is in portrait
		 */
		PORTRAIT,
		/**
		 * The device is in landscape
		 */
		LANDSCAPE
	}

	/**
	 * The callback interface detected by SensorEventListenerImpl when the orientation changes.
	 */
	public interface OrientationChangeListener
	{
		/**
		 * Called when the device rotates to a portrait or landscape orientation
		 *
		 * @param orientation new orientation requested
		 */
		void onOrientationChanged(Orientation orientation);
	}

	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;

	private OrientationChangeListener m_listener;
	private int m_tempOrientRounded;
	private int m_orientationRounded;
	private int m_orientationDeg;

	public SensorEventListenerImpl(OrientationChangeListener listener)
	{
		m_listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = -event.values[DATA_X];
		float y = -event.values[DATA_Y];
		float z = -event.values[DATA_Z];

		// Squared length of the x-y part, compared with z squared to skip readings taken close to
		// flat.
		float magnitude = x * x + y * y;
		// Don't trust the angle if the magnitude is small compared to the z value

		int orientation = -1;
		// Same as sqrt(x²+y²) >= |z|/2. For example, x=1, y=1, z=3 gives 2*4=8 < 9, so the reading
		// is ignored.
		if (magnitude * 4 >= z * z)
		{
			float oneEightyOverPi = 57.2957795f;
			//Get the angle up to 180 degrees in either direction
			float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
			// Example: an angle of 135 gives -45, which normalises to 315.
			orientation = 90 - Math.round(angle);
			// normalize to 0 - 359 range
			while (orientation >= 360)
			{
				orientation -= 360;
			}
			while (orientation < 0)
			{
				orientation += 360;
			}
		}
		if (orientation != m_orientationDeg)
		{
			m_orientationDeg = orientation;
			if(orientation == -1)
			{
				// our up/down vector is not contained in the x-y plane,
				// or it is not close enough to "up" or "down", so we
				// ignore it.
				return;
			}
			// 46–135 and 226–315 give landscape (2). 136–225 and 316–45 (wrapping through 0) give
			// portrait (1).
			if (orientation > 45 && orientation <= 315)
			{
				if(orientation > 45 && orientation <= 135)
				{
					m_tempOrientRounded = 2;
				}
				else if(orientation > 135 && orientation <= 225)
				{
					m_tempOrientRounded = 1;
				}
				else if(orientation > 225 && orientation <= 315)
				{
					m_tempOrientRounded = 2;
				}
			}
			else
			{
				m_tempOrientRounded = 1;
			}
		}

		// Small rotations within one band produce no callback.
		if(m_orientationRounded != m_tempOrientRounded)
		{
			m_orientationRounded = m_tempOrientRounded;

			if( m_orientationRounded == 1)
			{
				m_listener.onOrientationChanged(Orientation.PORTRAIT);
			}
			else
				{
				m_listener.onOrientationChanged(Orientation.LANDSCAPE);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	/**
	 * Sets the band without notifying the listener, so a later reading in that same band produces
	 * no callback.
	 */
	public void setOrientation(Orientation orientation)
	{
		if(orientation == Orientation.PORTRAIT)
		{
			m_orientationRounded = 1;
		}
		else if(orientation == Orientation.LANDSCAPE)
		{
			m_orientationRounded = 2;

		}
	}
}
