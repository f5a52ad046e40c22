/*
 * Draws the CGM trend graph in two modes, chosen once in onCreate by the host activity's type.
 * Portrait uses a three-hour window and opens fullscreen on tap; landscape adds five hour buttons
 * and forwards touches to the host. onResume sets the window and registers a data callback that
 * calls refreshUi, and onPause removes it. refreshUi checks the new-user start-up period on an IO
 * thread, then on the main thread shows a cover-up message, hides everything or redraws the graph.
 * The redraw takes alert thresholds and smoothed glucose for the last m_timeScale hours from the
 * provider. Landscape hour choices are written back to the provider's key values.
 */
package com.fendaria.cgm.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.LandscapeTimeButton;
import com.fendaria.cgm.activities.shealth.SHealthHelper;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.trendgraph.TimeScale;
import com.fendaria.trendgraph.TrendGraphView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrendGraphFragment extends Fragment
{
	  /**
	   * These hour counts serve as m_timeScale values, stored trend hours and switch cases;
	   * getTimeScale maps them to TimeScale.
	   */
	  private static final int ONE_HOUR = 1;
	  private static final int THREE_HOURS = 3;
	  private static final int SIX_HOURS = 6;
	  private static final int TWELVE_HOURS = 12;
	  private static final int TWENTY_FOUR_HOURS = 24;

	  private View m_view;
	  /**
	   * Taken once in onCreate; onResume and onPause look the provider up again for callback
	   * registration.
	   */
	  private CgmService m_cgmp;
	  /**
	   * Application context from onCreate, used for colour lookups and for both registering and
	   * unregistering the Bluetooth receiver, so both calls use the same context.
	   */
	  private Context m_context;
	  /**
	   * Holds the one pending refresh; each refreshUi disposes the previous one, and onDestroy
	   * disposes the last.
	   */
	  private Disposable m_disposable;

	  private TrendGraphView m_trendGraphView;
	  private LinearLayout m_graphCoverupMessage;
	  private TextView m_blackMsgText;
	  private TextView m_redMsgText;

	  /**
	   * Set to true in both branches of onCreateView and handed to the graph in doGraph.
	   */
	  private boolean m_shadingEnabled = true;

	  /**
	   * True only when the host is a LandscapeTrendActivity; it does not change after onCreate.
	   */
	  private boolean m_landscapeMode = false;

	  private BluetoothChangeReceiver m_bluetoothReceiver;
	  /**
	   * Receivers are registered only in portrait, so this lets onPause in landscape skip
	   * unregisterReceiver.
	   */
	  private boolean m_receiverRegistered = false;

	  /**
	   * Window length in hours; refreshUi and setTrendGraphViewEGVs read it.
	   */
	  private int m_timeScale = THREE_HOURS;

	  public TrendGraphView getTrendGraphView()
	  {
	  	return m_trendGraphView;
	  }

	  public int getTimeScale() {
	  	return m_timeScale;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    m_context = getActivity().getApplicationContext();
	    m_cgmp = ActivitiesConnections.instance().getCGMProvider();

	    // Determine Landscape mode
	    if (getActivity() instanceof LandscapeTrendActivity)
	    {
	      m_landscapeMode = true;
	    }
	  }

	  @Override
	  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
	    super.onCreateView(inflater, container, savedInstanceState);

	    if (m_landscapeMode)
	    {
	      // The landscape layout must hold the five hour buttons and their bottom views, since
	      // they are looked up and cast without null checks.
	      m_view = inflater.inflate(R.layout.fragment_landscape_trend_graph, container, false);
	      m_trendGraphView = m_view.findViewById(R.id.id_trend_graph);

	      ImageView backArrow = m_view.findViewById(R.id.id_retrospective_back);
	      backArrow.setColorFilter(ContextCompat.getColor(m_context, R.color.dex_dark_blue));
	      setShadingEnabled(true);
	      setupHourButtons();
	    }
	    else
	    {
	      m_view = inflater.inflate(R.layout.fragment_trend_graph, container, false);
	      m_trendGraphView = m_view.findViewById(R.id.id_trend_graph);
	      // Portrait taps are forwarded to the host, which is cast to TrendActivity; a detached
	      // fragment ignores the tap.
	      m_trendGraphView.setOnClickListener(
	              view -> {
	                FragmentActivity activity = getActivity();
	                if (activity == null)
	                {
	                  // The fragment is no longer attached to an activity
	                  return;
	                }
	                ((TrendActivity) activity).onClickFullscreen();
	              });
	      setShadingEnabled(true);
	    }

	    // Both layouts must define these three views; hideEverything and the show methods use them
	    // without null checks.
	    m_graphCoverupMessage = m_view.findViewById(R.id.trend_graph_cover_up);
	    m_blackMsgText = m_view.findViewById(R.id.trend_graph_cover_up_black_msg);
	    m_redMsgText = m_view.findViewById(R.id.trend_graph_cover_up_red_msg);

	    // Created on every view creation but registered only by the portrait branch of onResume.
	    m_bluetoothReceiver = new BluetoothChangeReceiver(this);

	    return m_view;
	  }

	  @Override
	  public void onResume()
	  {
	    super.onResume();

	    // If SHealth is installed but not connected, connect to it.
	    if (SHealthHelper.instance().isSHealthInstalled()
	        && !SHealthHelper.instance().isConnectedToSHealth())
	    {
	      SHealthHelper.instance().connectToSHealth(null);
	    }

	    if (!m_landscapeMode)
	    {
	      // Portrait always resets to three hours on resume, so no other span carries over between
	      // visits.
	      setTimeScale(THREE_HOURS);
	      registerReceivers();
	      refreshUi();
	    }
	    else
	    {
	      // Landscape restores the stored span; for example, a stored 6 runs on6Hours, which
	      // selects the button, sets the scale, refreshes, stores 6 again and refreshes the host.
	      setTrendHoursAndRefresh(m_cgmp.getKeyValues().getTrendHours());
	    }

	    // Refresh on any CGM data updates.
	    ActivitiesConnections.instance().getCGMProvider().registerCgmDataUpdateCallback(m_refreshCallback);
	  }

	  @Override
	  public void onPause()
	  {
	    super.onPause();
	    // No-op when nothing was registered, such as in landscape.
	    unregisterReceivers();
      // The same field instance is removed that onResume added, so registration and removal match.
      ActivitiesConnections.instance().getCGMProvider().unregisterCgmDataUpdateCallback(m_refreshCallback);
	  }

	  @Override
	  public void onDestroy()
	  {
	  	// Disposing stops a pending refresh from touching views after the fragment is destroyed.
	  	if (m_disposable != null)
	  	{
	  		m_disposable.dispose();
	  	}

	  	super.onDestroy();
	  }

	  /**
	   * Each on*Hours casts the host to LandscapeTrendActivity, so this is used only in landscape.
	   */
	  private void setTrendHoursAndRefresh(int trendHours) {
      switch (trendHours)
      {
        case ONE_HOUR:
          on1Hour();
          break;
        case THREE_HOURS:
          on3Hours();
          break;
        case SIX_HOURS:
          on6Hours();
          break;
        case TWELVE_HOURS:
          on12Hours();
          break;
        case TWENTY_FOUR_HOURS:
          on24Hours();
          break;
        default:
          // Any unrecognised value, for example 2, falls back to twelve hours.
          on12Hours();
      }
  	}

	  /**
	   * A field keeps one lambda instance, so the unregister in onPause matches the register in
	   * onResume.
	   */
	  private CgmDataListener m_refreshCallback = () -> refreshUi();

	  final void refreshUi()
	  {
	    // Stops calls that arrive before the view exists or after the fragment is detached.
	    if (!isAdded())
	    {
	      return;
	    }

	    if (m_view == null)
	    {
	      return;
	    }

	    // Check the new-user start-up period off the main thread, then
	    // update the graph on the main thread.
	    if (m_disposable != null)
	    {
	      // Disposing the earlier request means that when refreshes come quickly, only the latest
	      // result updates the UI.
	      m_disposable.dispose();
	    }
	    // The start-up period check runs on an IO thread; its result comes back on the main
	    // thread, where views may be changed.
	    m_disposable = Single.<Boolean>create(emitter -> emitter.onSuccess(TrendActivity.isInNewUserStartUpPeriod()))
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(
									inNewUserStartUpPeriod -> {
										// The display state is read when the result arrives, not
										// when the check started.
										EGVDisplayState chosenDisplayState =
												ActivitiesConnections.instance().getCGMProvider()
														.getCurrentDisplayGlucoseRecord().getDisplayState();

										// Checks run in order: TimeLoss wins regardless of the
										// flag; warm-up and pairing need the flag; any other state
										// with the flag hides everything, except in landscape with
										// an event in the last 24 hours; otherwise the graph is
										// drawn.
										if (chosenDisplayState == EGVDisplayState.TimeLoss) {
											showTimeLoss();
										} else if (chosenDisplayState == EGVDisplayState.StartUpPeriod &&
												inNewUserStartUpPeriod) {
											showSensorWarmup();
										} else if (chosenDisplayState == EGVDisplayState.TransmitterPairing &&
												inNewUserStartUpPeriod) {
											showTransmitterPairing();
										} else if (
												inNewUserStartUpPeriod

														// Unless this is landscape mode and we have history
														&& !(m_landscapeMode && TrendActivity
														.isAnyEventIn24Hours())) {
											// In a new-user start-up period, hide everything
											hideEverything();
										} else {
											initializeTrendGraph();

											if (m_landscapeMode) {
												setupLandscapeTrendGraph();
											} else {
												// Portrait clears any touch listener left on the
												// fragment view.
												m_view.setOnTouchListener(null);
											}
										}
									});
	  }

	  private void setupLandscapeTrendGraph()
	  {
	    // Let swipes and taps through
	    m_view.setOnTouchListener(
	            (v, event) -> {

	              // Down, move and up are passed to the host to track the touched time; other
	              // actions return false and are not consumed.
	              if (event.getAction() == MotionEvent.ACTION_DOWN
	                  || event.getAction() == MotionEvent.ACTION_UP
	                  || event.getAction() == MotionEvent.ACTION_MOVE)
	              {
	                // What time value are we pointing at?
	                ((LandscapeTrendActivity) getActivity()).onScreenTouch(event);
	              }
	              else
	              {
	                return false;
	              }

	              // Fire listeners for up events
	              if (event.getAction() == MotionEvent.ACTION_UP)
	              {
	                // Because the listener consumes the events, performClick on up still fires the
	                // view's click handling.
	                v.performClick();
	              }

	              return true;
	            });

	    // Disable axis labels and y-axis line
	    if (m_trendGraphView != null)
	    {
	      // The landscape graph is drawn without the time axis and the y-axis line.
	      m_trendGraphView.setDrawTimeAxis(false);
	      m_trendGraphView.setDrawYAxis(false);
	    }
	  }

	  private void hideEverything()
	  {
	    if (m_trendGraphView != null)
	    {
	      m_trendGraphView.setVisibility(View.GONE);
	    }
	    m_graphCoverupMessage.setVisibility(View.GONE);
	    m_blackMsgText.setVisibility(View.GONE);
	    // Texts are cleared as well as hidden, so a later show method never shows stale text.
	    m_blackMsgText.setText("");
	    m_redMsgText.setVisibility(View.GONE);
	    m_redMsgText.setText("");
	  }

	  private void showTimeLoss()
	  {
	    // Each show method starts from hideEverything, so only one message is visible at a time.
	    hideEverything();
	    m_graphCoverupMessage.setVisibility(View.VISIBLE);
	    m_blackMsgText.setVisibility(View.VISIBLE);
	    m_blackMsgText.setText(R.string.main_screen_error_text_18);
	  }

	  private void showSensorWarmup()
	  {
	    hideEverything();
	    m_graphCoverupMessage.setVisibility(View.VISIBLE);
	    m_blackMsgText.setVisibility(View.VISIBLE);

	    // Conversion truncates; 7200 s gives 2 hours and 5400 s gives 1.
	    long sensorWarmupDurationInHours =
	        TimeUnit.SECONDS.toHours(ActivitiesConfig.getSensorWarmupDurationInSeconds());
	    // The two strings are joined first, then formatted, so the hour value fills the format
	    // specifier in the combined text.
	    String sensorWarmupText = String.format(getString(R.string.main_screen_sensor_warmup_help_text_1) + "\n\n" +
	            getString(R.string.main_screen_sensor_warmup_help_text_2), sensorWarmupDurationInHours);

	    m_blackMsgText.setText(sensorWarmupText);
	  }

	  private void showTransmitterPairing()
	  {
	    hideEverything();
	    m_graphCoverupMessage.setVisibility(View.VISIBLE);
	    m_blackMsgText.setVisibility(View.VISIBLE);
	    // The config returns a string resource id; getString resolves it before it is placed into
	    // the pairing message.
	    int distanceFromTransmitter = ActivitiesConfig.getDistanceFromTransmitter();
	    m_blackMsgText.setText(getString(R.string.dex_pairing_tx_device_30_minutes, getString(distanceFromTransmitter)));
	  }

	  private void initializeTrendGraph()
	  {
	    // The cover-up is hidden before the graph is shown, so the two never overlap.
	    m_graphCoverupMessage.setVisibility(View.GONE);

	    if (m_trendGraphView != null)
	    {
	      m_trendGraphView.setVisibility(View.VISIBLE);
	    }

	    doGraph();
	  }

	  private void doGraph()
	  {
	    if (m_trendGraphView != null)
	    {
	      if (!m_landscapeMode)
	      {
	        m_trendGraphView.setG6Dimensions();
	      }

	      // The stored hour count is mapped to the graph's TimeScale enum.
	      m_trendGraphView.setTimeScale(getTimeScale(m_timeScale));

	      m_trendGraphView.setShadingEnabled(m_shadingEnabled);

	      m_trendGraphView.setMaxEgv(m_cgmp.getKeyValues().getGraphHeight());

	      m_trendGraphView.setCurrentSystemTime(TimeBase.currentTimeSeconds());

	      // Thresholds and EGVs are loaded before invalidate asks for a redraw.
	      setTrendGraphViewAlertSettings();
	      setTrendGraphViewEGVs();

	      m_trendGraphView.invalidate();
	      m_trendGraphView.setEgvShadingEnabled(false);
	      m_trendGraphView.setYaxisEgvStartPoint(25);
	      m_trendGraphView.setUsesMmol(MmolUtil.usesMmol());
	      m_trendGraphView.setAlternativeNowText(getString(R.string.trend_graph_now));
	    }
	  }

	  public TimeScale getTimeScale(int timeScale)
	  {
	    // Any value outside the five constants gives TwentyFourHours; for example, 2 maps to
	    // TwentyFourHours.
	    TimeScale returnTimeScale = TimeScale.TwentyFourHours;

	    switch (timeScale)
	    {
	      case ONE_HOUR:
	        returnTimeScale = TimeScale.OneHour;
	        break;
	      case THREE_HOURS:
	        returnTimeScale = TimeScale.ThreeHours;
	        break;
	      case SIX_HOURS:
	        returnTimeScale = TimeScale.SixHours;
	        break;
	      case TWELVE_HOURS:
	        returnTimeScale = TimeScale.TwelveHours;
	        break;
	      case TWENTY_FOUR_HOURS:
	        returnTimeScale = TimeScale.TwentyFourHours;
	        break;
	      default:
	        break;
	    }
	    return returnTimeScale;
	  }

	  private void setTrendGraphViewAlertSettings()
	  {
	    // The high, low and urgent-low alerts each pass their enabled flag and threshold to the
	    // graph.
	    AlertSettings activeAlertSettings = m_cgmp.getActiveAlertSettings();

	    UserAlertProperties userAlert = activeAlertSettings.getUserHigh();
	    m_trendGraphView.setUserHighEnabled(userAlert.isEnabled());
	    m_trendGraphView.setUserHighThreshold(userAlert.getThreshold());

	    userAlert = activeAlertSettings.getUserLow();

	    m_trendGraphView.setUserLowEnabled(userAlert.isEnabled());
	    m_trendGraphView.setUserLowThreshold(userAlert.getThreshold());

	    userAlert = activeAlertSettings.getUrgentLow();
	    m_trendGraphView.setUrgentLowEnabled(userAlert.isEnabled());
	    m_trendGraphView.setUrgentLowThreshold(userAlert.getThreshold());
	  }

	  private void setTrendGraphViewEGVs()
	  {
	    // Clearing first stops points from piling up across repeated refreshes.
	    m_trendGraphView.clearEgvs();

	    SystemTime trendEndTime = SystemTime.getCurrentSystemTime();
	    // The window ends now and starts m_timeScale hours earlier; for example, 3 hours subtracts
	    // 10,800,000 ms.
	    SystemTime trendStartTime = trendEndTime.subtractMilliseconds(TimeUnit.HOURS.toMillis(m_timeScale));

	    List<SmoothGlucose> smoothData =
	        m_cgmp.getSmoothedCgmDataInInterval(trendStartTime, trendEndTime, false);

	    // Each point is added as its time in seconds and its EGV value.
	    for (int i = 0; i < smoothData.size(); i++)
	    {
	      m_trendGraphView.addEgv(
	          smoothData.get(i).getSystemTime().getTimeInSeconds(), smoothData.get(i).getEgvValue());
	    }
	  }

	  private void setShadingEnabled(boolean shadingEnabled)
	  {
	    m_shadingEnabled = shadingEnabled;
	  }

	  private void setTimeScale(int timeScaleHours)
	  {
	    m_timeScale = timeScaleHours;
	  }

	  @Override
	  public void onDestroyView()
	  {
	    if (m_trendGraphView != null)
	    {
	      // With the reference cleared, a later refresh skips graph work through the null checks
	      // in doGraph and elsewhere.
	      m_trendGraphView = null;
	    }

	    super.onDestroyView();
	  }

	  // INTERACTION EVENTS
	  private void on1Hour()
	  {
	    // Selects the button and bottom bar, redraws with the new span, stores it, then asks the
	    // host, cast to LandscapeTrendActivity, to refresh its elements.
	    selectButtonWithID(R.id.id_retrospective_0);
	    selectViewWithID(R.id.one_hour_button_bottom_view);
	    setTimeScaleAndRefresh(ONE_HOUR);
	    m_cgmp.getKeyValues().setTrendHours(ONE_HOUR);
	    ((LandscapeTrendActivity) getActivity()).refreshScreenElements();
	  }

	  private void on3Hours()
	  {
	    selectButtonWithID(R.id.id_retrospective_1);
	    selectViewWithID(R.id.three_hours_button_bottom_view);
	    setTimeScaleAndRefresh(THREE_HOURS);
	    m_cgmp.getKeyValues().setTrendHours(THREE_HOURS);
	    ((LandscapeTrendActivity) getActivity()).refreshScreenElements();
	  }

	  private void on6Hours()
	  {
	    selectButtonWithID(R.id.id_retrospective_2);
	    selectViewWithID(R.id.six_hours_button_bottom_view);
	    setTimeScaleAndRefresh(SIX_HOURS);
	    m_cgmp.getKeyValues().setTrendHours(SIX_HOURS);
	    ((LandscapeTrendActivity) getActivity()).refreshScreenElements();
	  }

	  private void on12Hours()
	  {
	    selectButtonWithID(R.id.id_retrospective_3);
	    selectViewWithID(R.id.twelve_hours_button_bottom_view);
	    setTimeScaleAndRefresh(TWELVE_HOURS);
	    m_cgmp.getKeyValues().setTrendHours(TWELVE_HOURS);
	    ((LandscapeTrendActivity) getActivity()).refreshScreenElements();
	  }

	  private void on24Hours()
	  {
	    selectButtonWithID(R.id.id_retrospective_4);
	    selectViewWithID(R.id.twenty_four_hours_button_bottom_view);
	    setTimeScaleAndRefresh(TWENTY_FOUR_HOURS);
	    m_cgmp.getKeyValues().setTrendHours(TWENTY_FOUR_HOURS);
	    ((LandscapeTrendActivity) getActivity()).refreshScreenElements();
	  }

	  private void setTimeScaleAndRefresh(int timeScaleHours)
	  {
	    setTimeScale(timeScaleHours);
	    refreshUi();
	  }

	  // Button toggling
	  private void selectButtonWithID(int id)
	  {
	    // Clearing all buttons first leaves exactly one selected.
	    deselectAllButtons();
	    getButtonWithID(id).select();
	  }

	  private void selectViewWithID(int id)
	  {
	    // Marks the chosen span's bottom bar dark blue; deselectAllButtons has already made every
	    // bar transparent.
	    m_view.findViewById(id).setBackgroundColor(ContextCompat.getColor(m_context, R.color.dex_dark_blue));
	  }

	  private void deselectAllButtons()
	  {
	    deselectButtonWithID(R.id.id_retrospective_0);
	    deselectViewWithID(R.id.one_hour_button_bottom_view);
	    deselectButtonWithID(R.id.id_retrospective_1);
	    deselectViewWithID(R.id.three_hours_button_bottom_view);
	    deselectButtonWithID(R.id.id_retrospective_2);
	    deselectViewWithID(R.id.six_hours_button_bottom_view);
	    deselectButtonWithID(R.id.id_retrospective_3);
	    deselectViewWithID(R.id.twelve_hours_button_bottom_view);
	    deselectButtonWithID(R.id.id_retrospective_4);
	    deselectViewWithID(R.id.twenty_four_hours_button_bottom_view);
	  }

	  private void deselectButtonWithID(int id)
	  {
	    LandscapeTimeButton button = getButtonWithID(id);
	    button.deselect();
	  }

	  private LandscapeTimeButton getButtonWithID(int id)
	  {
	    // The cast assumes each id refers to a LandscapeTimeButton in the landscape layout.
	    return (LandscapeTimeButton) m_view.findViewById(id);
	  }

	  private void deselectViewWithID(int id)
	  {
	    m_view.findViewById(id).setBackgroundColor(ContextCompat.getColor(m_context, R.color.dex_transparent));
	  }

	  private void registerReceivers()
	  {
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	    // Registered on the application context, listening only for Bluetooth adapter state
	    // changes.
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
	   * Wired only in landscape; each button runs its matching on*Hours handler.
	   */
	  private void setupHourButtons()
	  {
	    ((LandscapeTimeButton) m_view.findViewById(R.id.id_retrospective_0))
	        .setOnClickListener(
	            view -> {
	              on1Hour();
	            });

	    ((LandscapeTimeButton) m_view.findViewById(R.id.id_retrospective_1))
	        .setOnClickListener(
	            view -> {
	              on3Hours();
	            });

	    ((LandscapeTimeButton) m_view.findViewById(R.id.id_retrospective_2))
	        .setOnClickListener(
	            view -> {
	              on6Hours();
	            });

	    ((LandscapeTimeButton) m_view.findViewById(R.id.id_retrospective_3))
	        .setOnClickListener(
	            view -> {
	              on12Hours();
	            });

	    ((LandscapeTimeButton) m_view.findViewById(R.id.id_retrospective_4))
	        .setOnClickListener(
	            view -> {
	              on24Hours();
	            });
	  }
	}
