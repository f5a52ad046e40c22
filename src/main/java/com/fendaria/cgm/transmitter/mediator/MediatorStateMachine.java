/*
 * Drives a transmitter connection as a chain of steps built by StepFactory, with the order chosen
 * from the connect step stored in the session. Each GATT callback is forwarded to the current
 * step, and advance then checks whether that step reached its end. If so, following steps are
 * started until one is left waiting, and the link is disconnected when no next step exists. Steps
 * report progress only through the session's connect step, so each must leave its matching End
 * value there for the chain to continue.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.log.Log2;

final class MediatorStateMachine {
  private final ConnectionSession context;
  /**
   * Null before the first advance and after the chain has ended.
   */
  private AbstractStep currentStep = null;

  public MediatorStateMachine(ConnectionSession context) {
    this.context = context;
  }

  public final void onConnected(GattController ctrl) {
    // Discovery is requested first, and advance then starts a step from the session's current
    // connect step so that step is in place for the discovery callback.
    ctrl.discoverServices();
    advance(ctrl);
  }

  public final void onBonded(GattController ctrl) {
    // These callbacks feed the current step; once the chain ends currentStep is null and they are ignored.
    if (currentStep == null) return;
    currentStep.onBonded(ctrl);
    advance(ctrl);
  }

  public final void onServicesDiscovered(GattController ctrl, int status) {
    if (currentStep == null) return;
    currentStep.onServicesDiscovered(ctrl, status);
    advance(ctrl);
  }

  public final void onCharacteristicRead(GattController ctrl, CharacteristicType type, byte[] value, int status) {
    if (currentStep == null) return;
    currentStep.onCharacteristicRead(ctrl, type, value, status);
    advance(ctrl);
  }

  public final void onCharacteristicWrite(GattController ctrl, CharacteristicType type, byte[] value, int status) {
    if (currentStep == null) return;
    currentStep.onCharacteristicWrite(ctrl, type, value, status);
    advance(ctrl);
  }

  public final void onCharacteristicChanged(GattController ctrl, CharacteristicType type, byte[] value) {
    if (currentStep == null) return;
    currentStep.onCharacteristicChanged(ctrl, type, value);
    advance(ctrl);
  }

  public final void onCharacteristicChangedEnabled(GattController ctrl, CharacteristicType type, int status) {
    if (currentStep == null) return;
    currentStep.onCharacteristicChangedEnabled(ctrl, type, status);
    advance(ctrl);
  }

  public final void onCharacteristicChangedDisabled(GattController ctrl, CharacteristicType type, int status) {
    if (currentStep == null) return;
    currentStep.onCharacteristicChangedDisabled(ctrl, type, status);
    advance(ctrl);
  }

  /**
   * RSSI is stored regardless of the current step and never advances the chain.
   */
  public final void onRemoteRssi(int rssi) {
    context.setRemoteRssi(rssi);
  }

  private void advance(GattController ctrl) {
    // An incomplete step keeps running; nothing changes until a later callback completes it.
    if (currentStep == null || currentStep.isComplete()) {
      if (currentStep != null) {
        Log2.v("TransmitterBLE", "[end]:" + currentStep.getClass().getSimpleName());
      }
      for (; ; ) { // Start following steps until one is still waiting for the transmitter.
        currentStep = nextStep(ctrl);
        if (currentStep == null) break;
        Log2.v("TransmitterBLE", "[start]:" + currentStep.getClass().getSimpleName());
        currentStep.start(ctrl);
        // A step that finishes inside start, without waiting for the transmitter, is logged as
        // ended and its successor started within the same call.
        if (!currentStep.isComplete()) break;
        Log2.v("TransmitterBLE", "[end]: " + currentStep.getClass().getSimpleName());
      }
      if (currentStep == null) {
        // Reached when nextStep finds no successor, including after DisconnectEnd.
        ctrl.disconnect();
      }
    }
  }

  private AbstractStep nextStep(GattController ctrl) {
    ConnectStep next;
    switch (context.getConnectStep()) {
      case ConnectStart:
        next = ConnectStep.ServiceDiscoveryStart;
        break;
      case ServiceDiscoveryEnd:
        next = ConnectStep.AuthenticationStart;
        break;
      case AuthenticationEnd:
        // An unbonded link gets the pairing step inserted; a bonded one goes straight to
        // secure-link subscription.
        if (!ctrl.isBonded()) {
          next = ConnectStep.PairStart;
        } else {
          next = ConnectStep.SecureLinkSubscribeStart;
        }
        break;
      case PairEnd:
        next = ConnectStep.SecureLinkSubscribeStart;
        break;
      case SecureLinkSubscribeEnd:
        next = ConnectStep.AdvertisingSyncStart;
        break;
      case AdvertisingSyncEnd:
        next = ConnectStep.AuthenticationExchangeStart;
        break;
      case AuthenticationExchangeEnd:
        next = ConnectStep.CgmTimeStart;
        break;
      case CgmTimeEnd:
        next = ConnectStep.TxInfoStart;
        break;
      case TxInfoEnd:
        // The command phase runs only when commands are queued; either way the query phase
        // follows.
        next = !context.getCgmCommands().isEmpty() ? ConnectStep.CgmCommandStart : ConnectStep.CgmQueryStart;
        break;
      case CgmCommandEnd:
        next = ConnectStep.CgmQueryStart;
        break;
      case CgmQueryEnd:
        next = ConnectStep.BackfillStart;
        break;
      // After backfill the chain goes to battery. The skip, motion, manifest, encryption and
      // private-data steps link to each other and lead back to battery.
      case BackfillEnd:
        next = ConnectStep.TxBatteryStart;
        break;
      case PrivateDataEnd:
        next = ConnectStep.TxBatteryStart;
        break;
      case MotionDataEnd:
        next = ConnectStep.TxBatteryStart;
        break;
      case BackfillSkipEnd:
        next = ConnectStep.MotionDataStart;
        break;
      case MotionDataSkipEnd:
        next = ConnectStep.ManifestStart;
        break;
      case ManifestEnd:
        next = ConnectStep.EncryptionInfoStart;
        break;
      case EncryptionInfoEnd:
        next = ConnectStep.PrivateDataStart;
        break;
      case TxBatteryEnd:
        next = ConnectStep.DisconnectStart;
        break;
      case DisconnectEnd:
        // ConnectEnd is recorded and null returned, so advance disconnects.
        context.setConnectStep(ConnectStep.ConnectEnd);
        return null;
      default:
        // Any other connect step yields no successor, which ends the chain and disconnects.
        return null;
    }
    return StepFactory.createStep(next, context);
  }
}
