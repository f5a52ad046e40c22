/*
 * Decides which transmitter end-of-life alerts to raise from the transmitter's remaining lifetime.
 * checkEndOfLife picks the second alert when the remaining time is within the second threshold,
 * and otherwise the first. It raises that alert only if the remaining time last stored in
 * AppSettings was above the threshold. addEndOfLifeAlert stores the new remaining time, which
 * blocks a repeat of the same stage. checkFinalEndOfLife compares whole days and has no
 * stored-value check. Each call returns a new list, which is empty when transmitter details are
 * unavailable.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Verifies if the transmitter is near the end of life and creates the matching end-of-life alerts.
 */
final class ExpiryAlertChecker
{
	private final TransmitterInfo transmitterInfo;

	ExpiryAlertChecker(TransmitterInfo transmitterInfo)
	{
		this.transmitterInfo = transmitterInfo;
	}

	final ArrayList<AlertInstanceInformation> checkEndOfLife(AppSettings appSettings)
	{
		ArrayList<AlertInstanceInformation> alerts = new ArrayList<AlertInstanceInformation>();
		TimeSpan currentETS = appSettings.getLastReportedRemainingTimeForTransmitter();
		
		// Return if we got nothing
		if (!transmitterInfo.isDetailsAvailable())
			return alerts;

		TimeSpan remNominalLifetime = transmitterInfo.getTransmitterRemainingTime();

		// For example, with thresholds of 10 and 3 days, 2 days remaining and 5 stored gives the
		// second alert. With 2 stored it gives none and does not fall back to the first-alert
		// branch. A null second threshold skips straight to the first-threshold check.
		if (CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_SECOND_EOL_ALERT != null && remNominalLifetime.getSeconds() <= CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_SECOND_EOL_ALERT.getSeconds())
		{
			if ((currentETS.getSeconds() > CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_SECOND_EOL_ALERT.getSeconds()))
			{
				addEndOfLifeAlert(alerts, AlertKind.TransmitterEndOfLifeSecond, remNominalLifetime, appSettings);
			}
		}
		else if ((remNominalLifetime.getSeconds() <= CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_FIRST_EOL_ALERT.getSeconds() && currentETS.getSeconds() > CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_FIRST_EOL_ALERT.getSeconds()))
		{
			addEndOfLifeAlert(alerts, AlertKind.TransmitterEndOfLifeFirst, remNominalLifetime, appSettings);
		}

		return alerts;
	}

	private static void addEndOfLifeAlert(ArrayList<AlertInstanceInformation> alerts, AlertKind alertKind, TimeSpan remNominalLifetime, AppSettings appSettings)
	{
		// With pro settings enabled, neither the stored time nor the alert list changes.
		if (!appSettings.isFendariaProSettingsEnabled())
		{
			appSettings.setLastReportedRemainingTimeForTransmitter(remNominalLifetime);

			// The alert's expiry time is now plus the remaining lifetime in seconds.
			alerts.add(AlertInstanceInformation.createTransmitterLowBatteryEndOfLife(alertKind, SystemTime.getCurrentSystemTime().addSeconds(remNominalLifetime.getSeconds())));
		}
	}

	public final ArrayList<AlertInstanceInformation> checkFinalEndOfLife(AppSettings appSettings)
	{
		ArrayList<AlertInstanceInformation> alerts = new ArrayList<AlertInstanceInformation>();
		
		// Return if we got nothing
		if (!transmitterInfo.isDetailsAvailable())
			return alerts;

		TimeSpan remNominalLifetime = transmitterInfo.getTransmitterRemainingTime();

		// Both sides are cut down to whole days, so 2.9 days remaining counts as 2. Since nothing
		// stored is compared, this adds the alert on every call while within range.
		if (TimeUnit.SECONDS.toDays(remNominalLifetime.getSeconds()) <= TimeUnit.MINUTES.toDays(CgmDataManager.START_TIMESPAN_FOR_TRANSMITTER_EOL_LAST_SESSION_ALERT.getTotalMinutes()))
			addEndOfLifeAlert(alerts, AlertKind.TransmitterEndOfLifeFinal, remNominalLifetime, appSettings);

		return alerts;
	}
}
