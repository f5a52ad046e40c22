/*
 * Serves as the setup-wizard step where the user either scans the transmitter serial barcode or
 * chooses to type it in. The two origin flags read from the launching intent are passed unchanged
 * to whichever screen comes next. A successful scan turns the barcode into a TransmitterId, stores
 * it in the CGM provider and moves on to the sensor insertion video. When the screen was reached
 * from the transmitter-not-found path or from a notification, both back and finish return to
 * TrendActivity.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.barcodeScanning.ScanBarcodeActivity;
import com.fendaria.cgm.activities.notifications.NotificationCallbackReceiver;
import com.fendaria.cgm.model.TransmitterId;

public class TransmitterSnScanActivity extends Activity
{
	/**
	 * Read once in onCreate and only forwarded to the next screen; this screen itself never acts
	 * on it.
	 */
	private boolean m_fromPairNewTransmitter;

	/**
	 * Besides being forwarded, this hides the help text and routes back and finish to
	 * TrendActivity.
	 */
	private boolean m_fromTransmitterNotFound;

	/**
	 * Must match the check in onActivityResult, or successful scans would be ignored.
	 */
	private static final int SCAN_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED)
		{
			setContentView(R.layout.setup_wizard_scan_or_enter_sn_g6pro);
		}
		else
		{
			setContentView(R.layout.setup_wizard_scan_or_enter_sn);
		}

		m_fromPairNewTransmitter = getIntent().getBooleanExtra("FromPairNewTransmitter", false);
		m_fromTransmitterNotFound = getIntent().getBooleanExtra("FromTransmitterNotFound", false);

		// Entering from the transmitter-not-found path hides the "where to find the serial" help
		// text.
		if (m_fromTransmitterNotFound)
		{
			TextView transmitterSnHelp = findViewById(R.id.id_find_transmitter_sn_text);
			transmitterSnHelp.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled scans and other request codes fall through, so the user stays on this screen.
		if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK)
		{
			// The scanner reports its own outcome in "RESULT"; a RESULT_OK that carries false does
			// nothing.
			boolean success = data.getBooleanExtra("RESULT", false);
			if (success)
			{
				// Set the transmitter id in the CgmProvider
				String barcode = data.getStringExtra("BARCODE");
				TransmitterId transmitterId = new TransmitterId(barcode);
				ActivitiesConnections.instance().getCGMProvider().setTransmitterId(transmitterId);

				// This screen is not finished here, so backing out of the video lands here again.
				Intent intent = new Intent(this, SensorInsertionVideoActivity.class);
				intent.putExtra("FromPairNewTransmitter", m_fromPairNewTransmitter);
				intent.putExtra("FromTransmitterNotFound", m_fromTransmitterNotFound);
				startActivity(intent);
			}
		}
	}

	public void onClickEnterManually(View button)
	{
		Intent intent = new Intent(this, TransmitterSnEntryActivity.class);
		intent.putExtra("FromPairNewTransmitter", m_fromPairNewTransmitter);
		intent.putExtra("FromTransmitterNotFound", m_fromTransmitterNotFound);
		startActivity(intent);
	}

	public void onClickScanCode(View view)
	{
		Intent intent = new Intent(this, ScanBarcodeActivity.class);
		intent.putExtra("FromPairNewTransmitter", m_fromPairNewTransmitter);
		intent.putExtra("FromTransmitterNotFound", m_fromTransmitterNotFound);
		startActivityForResult(intent, SCAN_REQUEST_CODE);
	}

	@Override
	public void onBackPressed()
	{
		// On the not-found path, back opens TrendActivity instead of just closing this screen.
		if (m_fromTransmitterNotFound)
		{
			Intent intent = new Intent(this, TrendActivity.class);
			startActivity(intent);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void finish()
	{
		super.finish();

		// Determine if we were launched from notification
		boolean launchedFromNotification = false;
		// Extras can be null when the activity was started without any, so the key is checked
		// before it is read.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("LAUNCHED_FROM_NOTIFICATION"))
		{
			launchedFromNotification = b.getBoolean("LAUNCHED_FROM_NOTIFICATION");
		}

		// Any one of the three conditions sends the user to TrendActivity; otherwise finish only
		// closes this screen.
		if (launchedFromNotification || NotificationCallbackReceiver.s_meterEntryCalled || m_fromTransmitterNotFound)
		{
			Intent intent = new Intent(this, TrendActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The shared static flag is cleared as it is used, so it redirects only this one
			// finish.
			NotificationCallbackReceiver.s_meterEntryCalled = false;
			startActivity(intent);
		}
	}
}
