/*
 * Drives the trend screen's status circle from the CGM provider's current DisplayGlucose record.
 * onResume draws once, registers a Bluetooth state receiver and a data-update callback, and
 * onPause removes both. Every update goes through refreshUi, which posts refreshStatusDisplay and
 * logDisplayState to the main thread. refreshStatusDisplay switches between the status view group
 * and MagGlassViewGroup, then picks one display routine per EGVDisplayState. During pairing and
 * warmup a HandlerIntervalTask redraws every 4 seconds until the state leaves those two or the
 * fragment pauses, and m_previousDisplayState carries the last drawn state between refreshes.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaria.cgm.activities.CGMStateViewGroup.CGMSTATELAYOUT;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.TimeFormatUtil;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.activities.support.TechnicalSupportActivity;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CGMStateFragment
extends Fragment
{
	/**
	 * Request code that onActivityResult matches to recognise the result of the Bluetooth enable
	 * prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	private CGMStateViewGroup m_cgmStateViewGroup;
	private MagGlassViewGroup m_magGlassViewGroup;
	/**
	 * State drawn by the previous refreshStatusDisplay, null until the first refresh; it is read
	 * before being overwritten so transitions such as leaving pairing can be detected.
	 */
	private EGVDisplayState m_previousDisplayState;
	private Context m_context;
	/**
	 * Set once NoSensorCodeActivity has been launched, so displayNotInSensorSession redirects
	 * there at most once per fragment instance.
	 */
	private boolean m_userHasAcknowledgedNoSensor;
	private BluetoothChangeReceiver m_bluetoothReceiver;
	/**
	 * Lets unregisterReceivers skip the call unless a matching register happened, since Android
	 * throws when unregistering a receiver that is not registered.
	 */
	private boolean m_receiverRegistered;
	/**
	 * Localized text for the values 20 and 600, filled in by setEgvLimits and inserted into the
	 * meter value tips dialogs.
	 */
	private String m_egvLowerLimit;
	private String m_egvUpperLimit;
	private HandlerIntervalTask m_handlerIntervalTask = new HandlerIntervalTask();
	/**
	 * Starts true and is re-read from the provider only while still true, so once the provider
	 * reports the initial start-up period over it stays false for this fragment.
	 */
	private boolean m_isInInitialCgmStartUpPeriod = true;
	/**
	 * Formatted time fifteen minutes after the latest BG, written by
	 * getMessageToDisplayWithWedgeErrors and read later when the wedge error help dialog opens.
	 */
	private String m_timeStr;
	/**
	 * Registered in onResume and unregistered in onPause; the same instance must be passed to both
	 * calls for the removal to match.
	 */
	private CgmDataListener m_refreshCallback = () -> refreshUi();
	/**
	 * Set in onAttach; warmupProgressLoop uses it to reach the UI thread.
	 */
	Activity m_activity;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context is kept because it is the one used to register and unregister
		// the Bluetooth receiver.
		m_context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cgm_state, container, false);
		setEgvLimits();

		m_cgmStateViewGroup = view.findViewById(R.id.calibrationCircle);
		m_magGlassViewGroup = view.findViewById(R.id.magGlassViewGroup);

		// Created here but registered in onResume, which relies on onCreateView having run before
		// it.
		m_bluetoothReceiver = new BluetoothChangeReceiver(this);

		return view;
	}

	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		if (context instanceof Activity)
			m_activity = (Activity) context;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Draws before registering so the screen is current even before any update arrives; the
		// callback then drives later refreshes.
		refreshUi();
		registerReceivers();
		ActivitiesConnections.instance().getCGMProvider().registerCgmDataUpdateCallback(m_refreshCallback);
	}

	private void setEgvLimits()
	{
		m_egvLowerLimit = MmolUtil.getLocalizedEgv(20);
		m_egvUpperLimit = MmolUtil.getLocalizedEgv(600);
	}

	final void refreshUi()
	{
		// Posting to the main looper lets provider callbacks call this from any thread; isAdded
		// skips the work if the fragment was removed before the post ran.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (isAdded())
			{
				refreshStatusDisplay();
				logDisplayState();
			}
		});
	}

	private void refreshStatusDisplay()
	{
		CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

		// These defaults stay on screen for any display state the switch below does not handle.
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.TEXT_AND_ICON);
		m_cgmStateViewGroup.setUpperIconResource(R.drawable.ic_warning);
		m_cgmStateViewGroup.setNotifyText(R.string.main_screen_text_36);

		DisplayGlucose displayGlucose = cgmProvider.getCurrentDisplayGlucoseRecord();

		Log2.d("Test", "CGMStateFragment DisplayGlucose=" + displayGlucose);

		// Only EGVAvailable and FingerStickRequest show a reading; every other state shows the
		// status view group instead.
		if (isEgvVisible(displayGlucose))
		{
			m_cgmStateViewGroup.setVisibility(View.GONE);
			m_magGlassViewGroup.setVisibility(View.VISIBLE);
		}
		else
		{
			m_cgmStateViewGroup.setVisibility(View.VISIBLE);
			m_magGlassViewGroup.setVisibility(View.GONE);
		}

		// Latches: once the provider reports the initial period finished, the provider is not
		// asked again.
		if (m_isInInitialCgmStartUpPeriod)
			m_isInInitialCgmStartUpPeriod = ActivitiesConnections.instance().getCGMProvider().getKeyValues().isInitialCgmStartUpPeriod();

		// Must run before m_previousDisplayState is overwritten at the end, because it compares
		// the previous state with the new one.
		checkOnHandlerTimerTask(displayGlucose);

		// Hides the warmup help text up front so only the StartUpPeriod branch can show it again.
		clearSensorWarmupMessage();
		switch (displayGlucose.getDisplayState())
		{
			case EGVAvailable:
				displayEgvAndArrow(displayGlucose);
				break;
			case AberrationDetected:
			case CountsAberration:
			case TerminalNoise:
				displaySevereNoise();
				break;
			case DualBloodDrop:
				displayTwoStartupBgsNeeded();
				break;
			case FingerStickRequest:
				displayFingerStickRequest(displayGlucose);
				break;
			case NoAntenna:
				displayNoSignal();
				break;
			case OneOfTwoDrops:
				displaySecondOfTwoBgsNeeded();
				break;
			case OutOfCal:
				displaySensorOutOfCal();
				break;
			case SensorHighWedgeError:
			case SensorLowWedgeError:
				displayWedgeError();
				break;
			case SensorExpired:
				// SensorExpired, SensorRemoved, TransmitterFailed and PairNewTransmitter all
				// switch to the expiration screen when IS_FENDARIA_PRO_ENABLED is set.
				if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED)
					displaySensorExpirationMessage();
				else
					displayNotInSensorSession();
				break;
			case SensorRemoved:
				// A move from TransmitterPairing straight to SensorRemoved is reported to the user
				// as a successful pairing.
				if (m_previousDisplayState == EGVDisplayState.TransmitterPairing)
					new ToastHelper(getActivity()).showGreenCheckToast(R.string.dex_pairing_tx_successful);
				if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED)
					displaySensorExpirationMessage();
				else
					displayNotInSensorSession();
				break;
			case StartUpPeriod:
				// Clears any sub text listener left by an earlier state before warmup configures
				// its own help.
				m_cgmStateViewGroup.setSubTextOnClickListener(null);
				displaySensorWarmUpPeriod(displayGlucose);
				break;
			case TransmitterNotFound:
				displayTransmitterNotFound();
				break;
			case TransmitterFailed:
			case PairNewTransmitter:
				if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED)
					displaySensorExpirationMessage();
				else
					displayPairNewTransmitter();
				break;
			case TimeLoss:
				displayTimeLoss();
				break;
			case BluetoothOff:
				displayBlueToothIsOff();
				break;
			case TransmitterPairing:
				displayTransmitterPairingPeriod();
				break;
			default:
		}
		// Recorded only after drawing, so updateMagGlass and displayNotInSensorSession above still
		// see the state drawn last time.
		m_previousDisplayState = displayGlucose.getDisplayState();
	}

	private void buildSubTextHelpInfoDialog(String dialogMessage)
	{
		m_cgmStateViewGroup.setSubTextOnClickListener(view -> showHelpDialog(dialogMessage));
	}

	private void buildTextAndIconInfoDialog(String dialogMessage)
	{
		// The icon help button and the sub text both open the same help dialog.
		m_cgmStateViewGroup.setTextAndIconHelpButtonListener(view -> showHelpDialog(dialogMessage));
		m_cgmStateViewGroup.setSubTextOnClickListener(view -> showHelpDialog(dialogMessage));
	}

	private void showHelpDialog(String dialogMessage)
	{
		DexDialogBuilder dialogBuilder = new DexDialogBuilder(getActivity())
			.setContentText(dialogMessage);
		dialogBuilder.setPositiveButton(R.string.button_text_ok, v -> {});
		dialogBuilder.setLoggingText(dialogMessage);
		dialogBuilder.setTitle(R.string.help);
		dialogBuilder.show();
	}

	private void buildSearchingSubTextHelpInfoDialog(String dialogMessage)
	{
		final String mMessage = dialogMessage;
		m_cgmStateViewGroup.setSearchingSubTextOnClickListener(view -> {
			DexDialogBuilder dialogBuilder = new DexDialogBuilder(getActivity())
				.setContentText(mMessage);
			dialogBuilder.setPositiveButton(R.string.button_text_ok, v -> {});
			dialogBuilder.setLoggingText(mMessage);
			dialogBuilder.setTitle(R.string.help);
			dialogBuilder.show();
		});
	}

	/**
	 * Stops the repeating redraw only on a move from pairing or warmup to some other state; for
	 * example StartUpPeriod to EGVAvailable stops it, while TransmitterPairing to StartUpPeriod or
	 * the first refresh with no previous state leaves it running.
	 */
	private void checkOnHandlerTimerTask(DisplayGlucose glucose)
	{
		if (m_previousDisplayState != null)
		{
			final boolean oldDisplayStateClearable =
				(
					m_previousDisplayState == EGVDisplayState.TransmitterPairing ||
					m_previousDisplayState == EGVDisplayState.StartUpPeriod
				);
			final boolean newDisplayStateClearable =
				(
					glucose.getDisplayState() == EGVDisplayState.TransmitterPairing ||
					glucose.getDisplayState() == EGVDisplayState.StartUpPeriod
				);

			if (oldDisplayStateClearable && !newDisplayStateClearable)
			{
				m_handlerIntervalTask.stop();
			}
		}
	}

	/**
	 * Called both from the switch and every 4 seconds by warmupProgressLoop, so it rewrites each
	 * field it uses on every call.
	 */
	final void displayTransmitterPairingPeriod()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.INDETERMINATE);
		m_cgmStateViewGroup.setMainText(R.string.dex_pairing_tx_device_message);
		buildSearchingSubTextHelpInfoDialog(getString(R.string.dex_pairing_30_minutes) + "\n\n" + getString(R.string.dex_first_session_pairing_info));
		// During the initial start-up period the pairing distance hint is blanked.
		if (m_isInInitialCgmStartUpPeriod)
		{
			m_cgmStateViewGroup.setTransmitterPairingText("");
		}
		else
		{
			m_cgmStateViewGroup.setTransmitterPairingText(getString(R.string.dex_pairing_tx_device_20_feet, getString(ActivitiesConfig.getDistanceFromTransmitter())));
		}
	}

	@Override
	public void onPause()
	{
		// The redraw loop is stopped first so no queued tick redraws a paused fragment; the
		// receiver and callback are removed so no refresh happens until the next onResume.
		m_handlerIntervalTask.stop();
		super.onPause();
		unregisterReceivers();
		ActivitiesConnections.instance().getCGMProvider().unregisterCgmDataUpdateCallback(m_refreshCallback);
	}

	private boolean isEgvVisible(DisplayGlucose displayGlucose)
	{
		return displayGlucose.getDisplayState() == EGVDisplayState.EGVAvailable || displayGlucose.getDisplayState() == EGVDisplayState.FingerStickRequest;
	}

	private void setupCGMViewGroupforErrorState()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.TEXT_AND_ICON);
		m_cgmStateViewGroup.setUpperIconResource(R.drawable.ic_warning);
	}

	private void setupCGMViewGroupForSetupText()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.TEXT_ONLY);
		m_cgmStateViewGroup.setSubText(R.string.dex_general_help);
		m_cgmStateViewGroup.hideButtonBorder(false);
	}

	/**
	 * Same setup as setupCGMViewGroupforDoubleTextAndIcon, except the help sub text is hidden
	 * during the initial start-up period.
	 */
	private void setupCGMViewGroupforAberrationErrorState()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.DOUBLE_TEXT_AND_ICON);
		m_cgmStateViewGroup.setUpperWarningIconResource(R.drawable.ic_warning);
		m_cgmStateViewGroup.setSubText(R.string.dex_general_help);
		m_cgmStateViewGroup.hideButtonBorder(false);

		if(m_isInInitialCgmStartUpPeriod)
			m_cgmStateViewGroup.setSubTextVisibility(View.GONE);
	}

	private void setupCGMViewGroupforDoubleTextAndIcon()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.DOUBLE_TEXT_AND_ICON);
		m_cgmStateViewGroup.setUpperWarningIconResource(R.drawable.ic_warning);
		m_cgmStateViewGroup.setSubText(R.string.dex_general_help);
		m_cgmStateViewGroup.hideButtonBorder(false);
	}

	private void displayPairNewTransmitter()
	{
		setupCGMViewGroupforErrorState();
		m_cgmStateViewGroup.setNotifyText(R.string.main_screen_error_pair_transmitter);
		m_cgmStateViewGroup.setTextAndIconSubText(R.string.notification_pair);
		setupSensorAndTransmitterEntries();
	}

	private void setupSensorAndTransmitterEntries()
	{
		// The help button restarts at sensor code entry with NEW_TASK and CLEAR_TASK, which
		// replaces the current activity stack.
		m_cgmStateViewGroup.setTextAndIconHelpButtonListener(
			view -> {
				final Intent intent = new Intent(getActivity(), SensorCodeIntroActivity.class);
				intent.putExtra("FromPairNewTransmitter", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			});
	}

	private void displayBlueToothIsOff()
	{
		setupCGMViewGroupforErrorState();
		m_cgmStateViewGroup.setNotifyText(R.string.main_screen_bluetooth_is_off);
		configureBluetoothIfTurnedOff();
	}

	@SuppressLint("SimpleDateFormat")
	private void displaySensorExpirationMessage()
	{
		setupSensorExpirationState();

		// Compares whole seconds: with the session stopped at time t, a current time of t + 90000
		// exceeds t + 86400 and shows the stale message with the stop date, while t + 3600 shows
		// the plain expired text.
		long sessionStoppedTimeSec = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getSessionStoppedTimeInSeconds();

		if(SystemTime.getCurrentSystemTime().getTimeInSeconds() >
			TimeUnit.HOURS.toSeconds(24L) + sessionStoppedTimeSec)
		{
			String dateStr = AppCompatValidator.formatDateString(m_context, sessionStoppedTimeSec);
			String message = String.format(getString(R.string.dex_sensor_expired_error_state_stale), dateStr);
			m_cgmStateViewGroup.setUpperSensorExpiredText(message);
		}
		else
			m_cgmStateViewGroup.setUpperSensorExpiredText(R.string.dex_sensor_expired_error_state);

		m_cgmStateViewGroup.setLowerSensorExpiredText(R.string.dex_see_hcp_subtext);
		m_cgmStateViewGroup.setSensorExpiredButtonTextResource(R.string.dex_have_a_pro);
		// The HCP button asks for confirmation; Yes opens TransmitterSnScanActivity, and No closes
		// the dialog without further action.
		m_cgmStateViewGroup.setHcpButtonOnClickListener(
			view -> new DexDialogBuilder(getActivity())
			.setContentText(R.string.main_screen_error_hcp_dialog_body)
			.setTitle(getString(R.string.main_screen_error_hcp_dialog_title))
			.setPositiveButton(R.string.setup_wizard_dialog_button_yes, v -> {
				final Intent sensorCodeEntryActivityIntent = new Intent(getContext(), TransmitterSnScanActivity.class);
				getContext().startActivity(sensorCodeEntryActivityIntent);
			})
			.setNegativeButton(R.string.setup_wizard_dialog_button_no, v -> {})
			.show());
	}

	private void setupSensorExpirationState()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.BUTTON_DOUBLE_TEXT);
		m_cgmStateViewGroup.hideButtonBorder(false);
	}

	private void displayTransmitterNotFound()
	{
		setupCGMViewGroupforErrorState();
		m_cgmStateViewGroup.setNotifyText(R.string.main_screen_error_transmitter_not_found);
		pairTransmitterInfoActivity();
	}

	private void displaySevereNoise()
	{
		setupCGMViewGroupforAberrationErrorState();
		m_cgmStateViewGroup.setNotifyHeaderText(R.string.main_screen_error_sensor_error_alert);
		m_cgmStateViewGroup.setMainWarningText(R.string.main_screen_error_sensor_error_subtext);
		m_cgmStateViewGroup.setAlertText(R.string.notification_message_no_data);
		configureNoReadingsDialog();
	}

	private void displayWedgeError()
	{
		setupCGMViewGroupforErrorState();
		m_cgmStateViewGroup.setNotifyText(getMessageToDisplayWithWedgeErrors());
		configureWedgeErrorDialog();
	}

	@NonNull
	private String getMessageToDisplayWithWedgeErrors()
	{
		CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

		Meter lastCalibration = cgmProvider.getLastCalibration();
		List<Meter> metersFromCurrentSession = cgmProvider.getMetersFromCurrentSession();
		Meter lastSessionBg = null;
		// The last element of the session list is taken as the latest session meter; an empty list
		// leaves it null.
		if (!metersFromCurrentSession.isEmpty())
			lastSessionBg = metersFromCurrentSession.get(metersFromCurrentSession.size() - 1);

		Meter mostRecentBg;
		// Either source may be null; when both exist the later timestamp wins, and equal
		// timestamps favour the session meter.
		if (lastSessionBg == null)
			mostRecentBg = lastCalibration;
		else if (lastCalibration == null)
			mostRecentBg = lastSessionBg;
		else if (lastSessionBg.getMeterTimeStamp().getTimeInSeconds() >= lastCalibration.getMeterTimeStamp().getTimeInSeconds())
			mostRecentBg = lastSessionBg;
		else
			mostRecentBg = lastCalibration;

		// With no BG from either source, this fallback asking for a calibration in 15 minutes is
		// returned and m_timeStr keeps its earlier value.
		String messageToDisplay = getResources().getString(R.string.main_screen_enter_calibration_in_15_min);
		if (mostRecentBg != null)
		{
			SystemTime currentTime = SystemTime.getCurrentSystemTime();
			SystemTime fifteenMinutesAfterLastBg = mostRecentBg.getMeterTimeStamp().addSeconds(TimeUnit.MINUTES.toSeconds(15L));

			m_timeStr = DateFormat.getTimeFormat(getContext()).format(new Date(TimeUnit.SECONDS.toMillis(fifteenMinutesAfterLastBg.getTimeInSeconds())));

			String timeStringToDisplay = String.format(
				getString(R.string.main_screen_error_bg_after_time_1) + "\n" +
								  getString(R.string.main_screen_error_bg_after_time_2),
				m_timeStr);

			// Example: a BG at 10:00 gives 10:15; at 10:20 a new BG is requested outright, while
			// at 10:10 the message names 10:15.
			if (currentTime.getTimeInSeconds() > fifteenMinutesAfterLastBg.getTimeInSeconds())
				messageToDisplay = getResources().getString(R.string.main_screen_error_new_bg_needed);
			else
				messageToDisplay = timeStringToDisplay;
		}
		return messageToDisplay;
	}

	private void configureWedgeErrorDialog()
	{
		m_cgmStateViewGroup.setTextAndIconHelpButtonListener(
			v ->
			{
				// Built when the button is tapped, so it uses m_timeStr from the most recent wedge
				// error refresh.
				final String recalTimeText = String.format(getString(R.string.main_screen_error_enter_bg_after_15_min), m_timeStr);
				new DexDialogBuilder(getActivity()).setContentLayout(R.layout.dialog_sensor_out_of_cal,
					view ->
					{
						TextView msg = view.findViewById(R.id.bg_recalibration_text);
						msg.setText(recalTimeText);

						TextView helpText = view.findViewById(R.id.bg_meter_value_help_tip);
						helpText.setOnClickListener(
							v2 -> new DexDialogBuilder(getActivity())
							.setContentLayout(R.layout.dialog_bg_meter_value_tips, view1 ->
							{
								String localizedUnits = MmolUtil.getLocalizedEgvUnits();

								TextView helpText1 = view1.findViewById(R.id.error_text);
								// The format receives the upper limit, units, lower limit and
								// units in that order.
								helpText1.setText(String.format(getString(R.string.main_screen_error_text_14), m_egvUpperLimit, localizedUnits, m_egvLowerLimit, localizedUnits));

							})
							.setLoggingText(recalTimeText)
							.show()
						);
					})
				.setLoggingText(recalTimeText)
				.setTitle(getString(R.string.help))
				.show();
			});
	}

	private void displaySensorOutOfCal()
	{
		setupCGMViewGroupforErrorState();
		m_cgmStateViewGroup.setNotifyText(R.string.main_screen_error_new_bg_needed);
		configureSensorOutOfCalDialog();
	}

	private void displaySecondOfTwoBgsNeeded()
	{
		setupCGMViewGroupForSetupText();
		m_cgmStateViewGroup.setSetupText(R.string.main_screen_tap_for_second_bg);
		buildSubTextHelpInfoDialog(getString(R.string.dex_first_session_calibration_info_1) + "\n\n" + getString(R.string.dex_first_session_calibration_info_2));
	}

	private void displayNoSignal()
	{
		setupCGMViewGroupforDoubleTextAndIcon();
		m_cgmStateViewGroup.setNotifyHeaderText(R.string.main_screen_error_signal_loss);
		m_cgmStateViewGroup.setMainWarningText(R.string.main_screen_error_signal_loss_subtext);
		int dist = ActivitiesConfig.getDistanceFromTransmitter();
		String helpText = getString(R.string.main_screen_error_text_15, getString(dist));
		String helpText1 = getString(R.string.main_screen_error_text_16);
		String helpText2 = getString(R.string.main_screen_error_text_22);
		// The three help paragraphs appear in the order text_15, text_22, text_16, with text_15
		// filled in with the distance string.
		buildTextAndIconInfoDialog(helpText + "\n\n" + helpText2 + "\n\n" + helpText1);
		new PersistentNotificationBuilder(getActivity());
	}

	/**
	 * Handle finger stick on trend screen by showing the current CGM reading.
	 */
	private void displayFingerStickRequest(DisplayGlucose displayGlucose)
	{
		displayEgvAndArrow(displayGlucose);
	}

	private void displayTimeLoss()
	{
		setupCGMViewGroupforErrorState();
		m_cgmStateViewGroup.setNotifyText(R.string.main_screen_error_text_17);
		String helpText = getString(R.string.main_screen_error_text_18);
		buildTextAndIconInfoDialog(helpText);
	}

	/**
	 * Turns the trend into an arrow count and rotation, with down angles positive and up angles
	 * negative, then passes them with the circle colour and value to updateMagGlass.
	 */
	private void displayEgvAndArrow(DisplayGlucose displayGlucose)
	{
		CgmService      cgmProvider   = ActivitiesConnections.instance().getCGMProvider();
		TrendArrow      trendArrow    = displayGlucose.getTrendArrow();

		// With the urgent low soon alert on, a flat arrow while the predicted glucose is in the
		// urgent low range is shown as a forty-five degree down arrow.

		if(cgmProvider.getActiveAlertSettings().getUrgentLowSoon().isEnabled() && // if the urgent low soon alert is on
			displayGlucose.getPredictiveEgv() >= SpecialGlucoseValues.LowestValidGlucoseValue && displayGlucose.getPredictiveEgv() <= 55 && // and the predicted glucose is urgent low
			trendArrow == TrendArrow.Flat && displayGlucose.getEgv() > 55) // and the arrow is flat above urgent low
			trendArrow = TrendArrow.FortyFiveDown; // force the arrow to down 45 degrees

		// Example: with urgent low soon enabled, a current value of 70, a predicted 50 and a Flat
		// trend are drawn as one arrow at 45 degrees.
		float angle = 0.0f;
		int numTrendArrows = 0;
		// A trend value not listed here keeps zero arrows and angle 0.
		switch(trendArrow)
		{
		  case SingleDown   :
			  numTrendArrows = 1;
			  angle = 90.0f;
			  break;
		  case DoubleDown   :
			  numTrendArrows = 2;
			  angle = 90.0f;
			  break;
		  case FortyFiveDown:
			  numTrendArrows = 1;
			  angle = 45.0f;
			  break;
		  case Flat         :
			  numTrendArrows = 1;
			  angle = 0.0f;
			  break;
		  case FortyFiveUp  :
			  numTrendArrows = 1;
			  angle = -45.0f;
			  break;
		  case SingleUp     :
			  numTrendArrows = 1;
			  angle = -90.0f;
			  break;
		  case DoubleUp     :
			  numTrendArrows = 2;
			  angle = -90.0f;
			  break;
		}

		int circleColor = getMagGlassCircleColor(displayGlucose.getEgv(), displayGlucose.getPredictiveEgv());
		MagGlassState magGlassState = new MagGlassState.Builder()
			.angle(angle)
			.numTrendArrows(numTrendArrows)
			.circleColor(circleColor)
			.egv(displayGlucose.getEgv())
			.build();
		updateMagGlass(magGlassState);
	}

	private int getMagGlassCircleColor(int egvValue, final int predictiveEgvValue)
	{
		// Checks run in order, so either red condition wins over yellow; the predicted-value test
		// applies only when urgent low soon is enabled.
		int circleColor;
		AlertSettings active = ActivitiesConnections.instance().getCGMProvider().getActiveAlertSettings();

		//sets default
		int urgentLowHighestThreshold = active.getUrgentLow().getThreshold();

		// Example: with user low enabled at 80, a reading of 78 is red; with user high enabled at
		// 250, 260 is yellow; 120 is light gray.
		if (active.getUserLow().isEnabled())
			urgentLowHighestThreshold = active.getUserLow().getThreshold();

		// determines which color to display
		if(active.getUrgentLowSoon().isEnabled() && predictiveEgvValue >= SpecialGlucoseValues.LowestValidGlucoseValue && predictiveEgvValue <= 55)
			circleColor = R.color.dex_red;
		else if(egvValue >= SpecialGlucoseValues.LowestValidGlucoseValue && egvValue <= urgentLowHighestThreshold)
			circleColor = R.color.dex_red;
		else if (active.getUserHigh().isEnabled() && egvValue >= active.getUserHigh().getThreshold())
			circleColor = R.color.dex_yellow;
		else
			circleColor = R.color.dex_light_gray;
		return circleColor;
	}

	private void displayTwoStartupBgsNeeded()
	{
		setupCGMViewGroupForSetupText();
		m_cgmStateViewGroup.setSetupText(R.string.main_screen_tap_for_first_bg);
		buildSubTextHelpInfoDialog(getString(R.string.dex_first_session_calibration_info_1) + "\n\n" + getString(R.string.dex_first_session_calibration_info_2));
	}

	/**
	 * Updates the sensor warmup progress state and schedules the next update.
	 *
	 * @param displayGlucose the warmup display state for which to start a timer.
	 */
	final void displaySensorWarmUpPeriod(DisplayGlucose displayGlucose)
	{
		// Only the first warmup draw schedules the 4000 ms loop; later calls, including those made
		// by the loop itself, leave it untouched.
		if (!m_handlerIntervalTask.hasTask())
			m_handlerIntervalTask.repeatWithInterval(warmupProgressLoop, 4000L);

		SystemTime sessionStartTime = displayGlucose.getSessionStartTime();
		SystemTime now = new SystemTime(TimeBase.currentTimeSeconds());
		TimeSpan span = now.subtract(sessionStartTime);
		long secondsFromStart = span.getSeconds();
		long startUpDuration = ActivitiesConfig.getSensorWarmupDurationInSeconds();
		// Progress is the remaining share of warmup: with a 7200 s duration and 1800 s elapsed it
		// is 100 - 25 = 75; right at the start it would be 100 and is clamped to 96.
		float progress = 100 - (((float) secondsFromStart / (float) startUpDuration) * 100);
		// Clamping keeps the value between 2 and 96 even when the elapsed time exceeds the
		// duration.
		if (progress < 2)
			progress = 2;
		if (progress > 96)
			progress = 96;

		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.SENSOR_WARMUP);
		setSensorWarmupMessage();
		m_cgmStateViewGroup.setProgress(progress);
		// Example: a 120-minute warmup with 30 whole minutes elapsed gives 120 - 1 - 30 = 89
		// minutes.
		long minutesLeft = TimeUnit.SECONDS.toMinutes(startUpDuration) - 1 - span.getTotalMinutes();
		// Below 5 minutes, and for negative values once warmup has run over, a fixed
		// less-than-5-minutes text is shown instead of a count.
		String timeString = (minutesLeft < 5) ? getString(R.string.main_screen_sensor_warmup_less_than_5_min_remaining) : TimeFormatUtil.formatTimeString(m_context, (int) minutesLeft);
		m_cgmStateViewGroup.setSensorWarmupSubText(timeString);
		// Warmup help is offered only after the initial start-up period; during it the
		// activity-level help text from setSensorWarmupMessage is shown instead.
		if (!m_isInInitialCgmStartUpPeriod)
		{
			m_cgmStateViewGroup.setSensorWarmupHelpText(R.string.dex_general_help);
			configureSensorWarmupHelpDialog();
		}
	}

	private void setSensorWarmupMessage()
	{
		// Searched in the hosting activity's whole view hierarchy; the method returns early when
		// that screen has no such view.
		TextView scanWarmupMessage = getActivity().findViewById(R.id.id_trend_egv_help_text);
		if (scanWarmupMessage == null)
			return;
		if (m_isInInitialCgmStartUpPeriod)
		{
			scanWarmupMessage.setVisibility(View.VISIBLE);
			scanWarmupMessage.setText(getSensorWarmupMessage());
		}
		else
		{
			scanWarmupMessage.setVisibility(View.GONE);
		}
	}

	private void clearSensorWarmupMessage()
	{
		TextView scanWarmupMessage = getActivity().findViewById(R.id.id_trend_egv_help_text);
		if (scanWarmupMessage == null)
			return;

		scanWarmupMessage.setVisibility(View.GONE);
	}

	private String getSensorWarmupMessage()
	{
		long timeToWarmupInSeconds = ActivitiesConfig.getSensorWarmupDurationInSeconds();
		// toHours truncates, so a 5400 s warmup is reported as 1 hour.
		long numberOfHours = TimeUnit.SECONDS.toHours(timeToWarmupInSeconds);
		return String.format(
			getString(R.string.main_screen_sensor_warmup_help_text_1) + "\n\n" +
							  getString(R.string.main_screen_sensor_warmup_help_text_2),
			numberOfHours);
	}

	private void displayNotInSensorSession()
	{
		m_cgmStateViewGroup.setLayoutMode(CGMSTATELAYOUT.BUTTON_TEXT);
		final CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
		// Redirects to NoSensorCodeActivity only when code entry is complete but was skipped, the
		// previous state was TransmitterPairing and the redirect has not yet happened.
		if (cgmProvider.getKeyValues().hasCompletedSensorCodeEntry() &&
			cgmProvider.getKeyValues().getUserSkippedSensorCodeEntry() &&
			m_previousDisplayState == EGVDisplayState.TransmitterPairing && !m_userHasAcknowledgedNoSensor)
		{
			final Intent intent = new Intent(getActivity(), NoSensorCodeActivity.class);
			intent.putExtra("OnTrendScreen", true);
			startActivity(intent);
			// Returns before any button or text setup, leaving the circle in BUTTON_TEXT layout
			// with whatever text it held.
			m_userHasAcknowledgedNoSensor = true;
			return;
		}

		if (cgmProvider.getKeyValues().hasCompletedSensorCodeEntry())
		{
			m_cgmStateViewGroup.setButtonText(R.string.main_screen_tap_for_start_session);
		}
		else
		{
			m_cgmStateViewGroup.setButtonText(R.string.main_screen_tap_for_new_sensor);
			m_cgmStateViewGroup.setMainText(R.string.main_screen_tap_for_new_sensor);
		}
		m_cgmStateViewGroup.setButtonOnClickListener(
			view ->
			{
				// Checked again at tap time, so a sensor code entered after this was drawn starts
				// the session directly.
				if (cgmProvider.getKeyValues().hasCompletedSensorCodeEntry())
				{
					cgmProvider.startSensor(SystemTime.getCurrentSystemTime());
					new ToastHelper(getActivity()).showGreenCheckToast(R.string.main_screen_warmup_started_toast);
					logSessionStartedOnDisplay(cgmProvider);
				}
				else // otherwise send the user to sensor code entry
				{
					final Intent intent = new Intent(getActivity(), SensorCodeIntroActivity.class);
					intent.putExtra("OnTrendScreen", true);
					startActivity(intent);
				}
			});


		m_cgmStateViewGroup.setSubText(R.string.dex_first_session_sensor_insertion_video);
		m_cgmStateViewGroup.hideButtonBorder(true);
		// The sub text is hidden here, so the video listener below is registered but has no
		// visible target until the sub text is shown.
		m_cgmStateViewGroup.setSubTextVisibility(View.GONE);
		m_cgmStateViewGroup.setSubTextOnClickListener(
			(view) ->
			{
				if (NetworkUtil.isNetworkAvailable(getContext()))
				{
					Intent vidIntent = new Intent(getActivity(), VideoViewActivity.class);
					vidIntent.putExtra("videoURL", ActivitiesConfig.getSensorInsertionVideoUrl());
					startActivity(vidIntent);
				}
				else
				{
					new ToastHelper(getActivity()).showRedXToast(R.string.toast_no_internet);
				}
			});
	}

	private void configureBluetoothIfTurnedOff()
	{
		m_cgmStateViewGroup.setTextAndIconHelpButtonListener(
			view -> {
				// getDefaultAdapter returns null on hardware without Bluetooth; then, or when
				// Bluetooth is already on, the tap does nothing.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter != null)
				{
					if (!mBluetoothAdapter.isEnabled())
					{
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					}
				}
			});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == REQUEST_ENABLE_BT)
		{
			// Redraws regardless of the user's choice, then confirms with a toast or explains with
			// a dialog.
			refreshUi();
			if (resultCode == Activity.RESULT_OK)
				new ToastHelper(getActivity()).showGreenCheckToast(R.string.setup_wizard_bluetooth_on);
			else
				new DexDialogBuilder(this.getActivity())
					.setContentText(R.string.main_screen_error_text_1)
					.setLoggingText(getString(R.string.main_screen_error_text_1))
					.show();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void configureSensorOutOfCalDialog()
	{

		m_cgmStateViewGroup.setTextAndIconHelpButtonListener(v ->
			{
				final String recalTimeText = getString(R.string.main_screen_error_new_bg_needed_help_text);
				new DexDialogBuilder(getActivity())
					.setContentLayout(R.layout.dialog_sensor_out_of_cal,
						view ->
						{
							TextView msg = view.findViewById(R.id.bg_recalibration_text);
							msg.setText(recalTimeText);

							TextView helpText = view.findViewById(R.id.bg_meter_value_help_tip);
							helpText.setOnClickListener(
								v2 -> new DexDialogBuilder(getActivity())
									.setContentLayout(R.layout.dialog_bg_meter_value_tips, view1 ->
									{
										String localizedUnits = MmolUtil.getLocalizedEgvUnits();

										TextView helpText1 = view1.findViewById(R.id.error_text);
										helpText1.setText(String.format(getString(R.string.main_screen_error_text_14), m_egvUpperLimit, localizedUnits, m_egvLowerLimit, localizedUnits));

									})
									.setLoggingText(recalTimeText)
									.show()
							);
						})
					.setTitle(getString(R.string.help))
					.setLoggingText(recalTimeText)
					.show();
			});
	}

	private void configureNoReadingsDialog()
	{
		 m_cgmStateViewGroup.setSubText(R.string.dex_general_help);
		 m_cgmStateViewGroup.hideButtonBorder(false);
		 m_cgmStateViewGroup.setSubTextVisibility(m_isInInitialCgmStartUpPeriod ? View.GONE : View.VISIBLE);
		 m_cgmStateViewGroup.setSubTextOnClickListener(v ->
		 {
			 // The OUS layout gets no click wiring; only the other layout's no-readings tip opens
			 // technical support.
			 final int layout = ActivitiesConfig.isG6OUS() ? R.layout.dialog_ous_terminal_noise_help : R.layout.dialog_terminal_noise_help;
			 new DexDialogBuilder(getActivity())
				 .setContentLayout(layout, v2 ->
				 {
					 if(!ActivitiesConfig.isG6OUS())
					 {
						 TextView noSensor = v2.findViewById(R.id.no_readings_still_present_help_tip);
						 noSensor.setOnClickListener(v3 ->
						 {
							 final Intent techSupportIntent = new Intent(getActivity(), TechnicalSupportActivity.class);
							 startActivity(techSupportIntent);
							 // The bulk data service is notified after the tech support screen is
							 // started.
							 ActivitiesConnections.instance().getBulkDataService().onContactTechSupport();
						 });
					 }
				 })
				 .setLoggingText(getString(R.string.no_readings_help_text))
				 .setTitle(R.string.help)
				 .show();
			 });
	}

	private void configureSensorWarmupHelpDialog()
	{
		// The hour count is computed once when the listener is set, not on each tap.
		long timeToWarmupInSeconds = ActivitiesConfig.getSensorWarmupDurationInSeconds();
		long numberOfHours = TimeUnit.SECONDS.toHours(timeToWarmupInSeconds);

		m_cgmStateViewGroup.setSensorWarmupHelpOnClickListener(
			view -> {
				String helpText =
					String.format(
						getString(R.string.main_screen_sensor_warmup_help_text_1) + "\n\n" +
										  getString(R.string.main_screen_sensor_warmup_help_text_2),
						numberOfHours);
				new DexDialogBuilder(getActivity())
						.setContentText(helpText)
						.setTitle(R.string.help)
						.show();
			});
	}

	private void updateMagGlass(MagGlassState magGlassState)
	{
		m_magGlassViewGroup.setMagGlassState(magGlassState);

		updateEgv(magGlassState.getEgv());

		updateEgvFontColor(magGlassState.getColor());

		// Rotates with animation only when the previous draw already showed a reading; after any
		// other state the angle is set directly.
		if(m_previousDisplayState == EGVDisplayState.EGVAvailable)
			m_magGlassViewGroup.rotateAndSetTrendRate(magGlassState.getAngle());
		else
			m_magGlassViewGroup.setTrendRate(magGlassState.getAngle());
	}

	private void updateEgvFontColor(int circleColorId)
	{
		// White text is used only on a red circle; yellow and gray circles get dark gray text.
		if(circleColorId == R.color.dex_red)
		{
			int white = ContextCompat.getColor(m_context, R.color.dex_white);
			m_magGlassViewGroup.setEgvTextColor(white);
			m_magGlassViewGroup.setUnitTextColor(white);
		}
		else
		{
			int darkGray = ContextCompat.getColor(m_context, R.color.dex_dark_gray);
			m_magGlassViewGroup.setEgvTextColor(darkGray);
			m_magGlassViewGroup.setUnitTextColor(darkGray);
		}
	}

	private void updateEgv(int egv)
	{
		// text size converted from pixels to density-independent units
		m_magGlassViewGroup.setEgvTextSize(getResources().getDimension(R.dimen.magglass_egv_size) / getResources().getDisplayMetrics().density);

		// The size is reset at the top of each call so the 32 used for LOW and HIGH does not carry
		// over to later numeric readings; values below the lowest valid value show the default
		// placeholder.
		if(egv < SpecialGlucoseValues.LowestValidGlucoseValue)
		{
			m_magGlassViewGroup.setSpecialGlucoseValueText(R.string.mag_glass_glucose_default);
		}
		else if(egv == SpecialGlucoseValues.LowestValidGlucoseValue)
		{
			m_magGlassViewGroup.setSpecialGlucoseValueText(R.string.glucose_alert_text_low);
			m_magGlassViewGroup.setEgvTextSize(32);
		}
		else if(egv >= SpecialGlucoseValues.HighestValidGlucoseValue)
		{
			m_magGlassViewGroup.setSpecialGlucoseValueText(R.string.glucose_alert_text_high);
			m_magGlassViewGroup.setEgvTextSize(32);
		}
		else
		{
			m_magGlassViewGroup.setEgvText(egv);
		}

		m_magGlassViewGroup.setUnitText(MmolUtil.getLocalizedEgvUnits());
	}

	/**
	 * Called periodically to establish warmup progression.
	 */
	private Runnable warmupProgressLoop = () -> {
		// The record is read where the handler runs, then drawing switches to the UI thread; only
		// pairing and warmup are redrawn, other states are left to refreshStatusDisplay.
		DisplayGlucose glucose = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord();
		// If the fragment was never attached the tick draws nothing, but the loop stays scheduled
		// until stop.
		if(m_activity != null)
		{
			m_activity.runOnUiThread(() ->
				{
					if(!isAdded())
					{ //prevents crash when the fragment has gone away before the thread ends
						return;
					}
					if (isDetached())
					{ //prevents crash when the fragment has gone away before the thread ends
						return;
					}

					if (glucose.getDisplayState() == EGVDisplayState.TransmitterPairing)
					{
						displayTransmitterPairingPeriod();
					}
					else if (glucose.getDisplayState() == EGVDisplayState.StartUpPeriod)
					{
						displaySensorWarmUpPeriod(glucose);
					}
			});
		}
	};

	private void logDisplayState()
	{
		// Skips logging when the fragment's view no longer exists, since m_cgmStateViewGroup would
		// be stale.
		if (getView() == null)
			return;

		String displayText = m_cgmStateViewGroup.getMainTextString();

		DisplayGlucose display = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord();

		// The record is fetched again here rather than reusing the one drawn, so logging reflects
		// the provider's state at log time.
		boolean isCalBadgeVisible = isCalibrationBadgeVisible(display);
		switch(display.getDisplayState())
		{
		case EGVAvailable:
			TechSupportLogger.logEGVCircleUpdate(display, isCalBadgeVisible);
			break;
		case StartUpPeriod:
			TechSupportLogger.logTextualCircleUpdate(TechSupportLogger.CircleStateLogType.WarmUpCircle, displayText, isCalBadgeVisible);
			break;
		case TransmitterPairing:
			TechSupportLogger.logTextualCircleUpdate(TechSupportLogger.CircleStateLogType.PairingCircle, displayText, isCalBadgeVisible);
			break;
		default:
			TechSupportLogger.logTextualCircleUpdate(TechSupportLogger.CircleStateLogType.ErrorCircle, displayText, isCalBadgeVisible);
		}
	}

	private static boolean isCalibrationBadgeVisible(final DisplayGlucose displayGlucose)
	{
		boolean isCalBadgeVisible;
		// display states are matched by their position in EGVDisplayState
		switch (displayGlucose.getDisplayState().ordinal())
		{
			// Adding or reordering EGVDisplayState constants changes which states report a visible
			// badge.
			case 3:
			case 5:
			case 7:
				isCalBadgeVisible = true;
				break;

			default:
				isCalBadgeVisible = false;
		}
		return isCalBadgeVisible;
	}

	private void registerReceivers()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered on the application context, the same one unregisterReceivers uses.
		m_context.registerReceiver(m_bluetoothReceiver, filter);
		m_receiverRegistered = true;
	}

	private void unregisterReceivers()
	{
		if (m_receiverRegistered)
		{
			m_context.unregisterReceiver(m_bluetoothReceiver);
			m_receiverRegistered = false;
		}
	}

	/**
	 * Public entry point for a view click that opens the sensor insertion video, or shows a
	 * no-internet toast when offline.
	 */
	public void onClickVideoLink(final View view)
	{
		if (NetworkUtil.isNetworkAvailable(getContext()))
		{
			Intent intent = new Intent(getContext(), VideoViewActivity.class);
			intent.putExtra("videoURL", ActivitiesConfig.getSensorInsertionVideoUrl());
			startActivity(intent);
		}
		else
		{
			new ToastHelper(getActivity()).showRedXToast(R.string.toast_no_internet);
		}
	}

	private void pairTransmitterInfoActivity()
	{
		m_cgmStateViewGroup.setTextAndIconHelpButtonListener(
			view ->
			{
				Intent transmitterIntent = new Intent(getContext(), PairTransmitterInfoActivity.class);
				transmitterIntent.putExtra("FromTransmitterNotFound", true);
				startActivity(transmitterIntent);
			});
	}

	private void logSessionStartedOnDisplay(CgmService cgmProvider)
	{
		// A user who entered the sensor code is logged as an auto-cal session in FactoryCalMode;
		// one who skipped it as a session started on this display in G6CalMode.
		boolean didUserEnterCode = !cgmProvider.getKeyValues().getUserSkippedSensorCodeEntry();
		SessionLogType sessionStartedOnTx = didUserEnterCode ?
			SessionLogType.CGMAutoCalSessionStartedOnTxFromDisplay :
			SessionLogType.CGMSessionStartedOnTxFromThisDisplay;
		SensorCalibrationState calSetting = didUserEnterCode ? SensorCalibrationState.FactoryCalMode : SensorCalibrationState.G6CalMode;
		ActivitiesConnections.instance().getBusinessAnalytics().logSensorSessionStarted(sessionStartedOnTx, calSetting);
	}
}
