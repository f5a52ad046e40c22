/*
 * Starts and stops a Bluetooth LE scan for one transmitter, leaving the scan itself to a
 * TransmitterScanCallback built from the adapter, the listener and the transmitter ID. start
 * builds a fresh callback each time and keeps it, so stop can pass the same object to stopScan.
 * stop does nothing while no callback is held. The class also republishes a set of R.string
 * resource IDs as public int constants.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.g6.region3.mmol.R;

public class BleScanner {
   /**
    * Each constant is copied from the generated R.string class, so it holds an Android resource
    * ID, not text; it must be resolved through Resources to get the string.
    */
   public static final int time_now = R.string.time_now;
   public static final int abc_search_hint = R.string.abc_search_hint;
   public static final int abc_action_mode_done = R.string.abc_action_mode_done;
   public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
   /**
    * Set by start and cleared by stop once a scanner is available; non-null means a scan callback
    * is held.
    */
   private TransmitterScanCallback m_scanCallbackApi21;
   public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
   public static final int app_name = R.string.app_name;
   public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
   public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
   private TransmitterId m_transmitterId;
   public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
   public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
   public static final int abc_capital_off = R.string.abc_capital_off;
   public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
   private BluetoothAdapter m_ble;
   public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
   public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
   private TransmitterScanListener m_listener;
   public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
   public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
   public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
   public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
   public static final int abc_capital_on = R.string.abc_capital_on;
   public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;

   public BleScanner(BluetoothAdapter ble, TransmitterId transmitterId, TransmitterScanListener listener) {
      this.m_ble = ble;
      this.m_transmitterId = transmitterId;
      this.m_listener = listener;
   }

   public final void start() {
      String message = "[out] " + "Start Active Scan (API 21)";
      Log2.info("TransmitterBLE", message);
      BluetoothAdapter ble = this.m_ble;
      TransmitterScanListener listener = this.m_listener;
      TransmitterId transmitterId = this.m_transmitterId;
      // A second start replaces the stored callback, so stop can then reach only the latest one.
      TransmitterScanCallback callback = new TransmitterScanCallback(ble, listener, transmitterId);
      this.m_scanCallbackApi21 = callback;
      this.m_scanCallbackApi21.startScan();
   }

   public final void stop() {
      if(this.m_scanCallbackApi21 != null) {
         String message = "[in] " + "Stop Active Scan (API 21)";
         Log2.info("TransmitterBLE", message);
         // Android returns no scanner while Bluetooth is off; the callback is then kept, so a
         // later stop can try again.
         BluetoothLeScanner scanner = this.m_ble.getBluetoothLeScanner();
         if(scanner != null) {
            // stopScan is called only when the callback reports Bluetooth ready, but the reference
            // is dropped either way.
            if(this.m_scanCallbackApi21.isBluetoothReady()) {
               scanner.stopScan(this.m_scanCallbackApi21);
            }

            this.m_scanCallbackApi21 = null;
         }
      }

   }

   /**
    * Leaves the adapter, transmitter ID and listener null, so start would pass nulls to
    * TransmitterScanCallback.
    */
   public BleScanner() {
   }
}
