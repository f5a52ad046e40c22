/*
 * Maps a phase-opening ConnectStep to the AbstractStep that carries out that phase. Every step is
 * built around the session passed in, and only the authentication step also receives the shared
 * random byte source.
 */
package com.fendaria.cgm.transmitter.mediator;

final class StepFactory
{

    /**
     * One SecureRandomSource is created with the class and passed to every AuthenticationStep,
     * across all sessions.
     */
    private static RandomByteSource randomSource = new SecureRandomSource();


    /**
     * Creates the step that handles the given start action.
     *
     * @throws IllegalArgumentException if step is an unknown value.
     */
    public static AbstractStep createStep(ConnectStep action, ConnectionSession session)
    {
        // A new step object is built on every call, and the factory keeps no reference to it.
        AbstractStep step = null;
        switch (action)
        {
            case ServiceDiscoveryStart:
                step = new ServiceDiscoveryStep(session);
                break;
            case AuthenticationStart:
                step = new AuthenticationStep(session, randomSource);
                break;
            case PairStart:
                step = new PairingStrategy(session);
                break;
            case SecureLinkSubscribeStart:
                step = new SecureLinkSubscribeStep(session);
                break;
            case AdvertisingSyncStart:
                step = new AdvertisingSyncStep(session);
                break;
            case AuthenticationExchangeStart:
                step = new AppKeyExchangeStep(session);
                break;
            case CgmTimeStart:
                step = new CgmTimeSyncStep(session);
                break;
            case TxInfoStart:
                step = new TxInfoStep(session);
                break;
            case CgmCommandStart:
                step = new CgmCommandStep(session);
                break;
            case CgmQueryStart:
                step = new CgmQueryStep(session);
                break;
            case BackfillStart:
                step = new BackfillStep(session);
                break;
            case ManifestStart:
                step = new ManifestStrategy(session);
                break;
            case EncryptionInfoStart:
                step = new EncryptionInfoStrategy(session);
                break;
            case PrivateDataStart:
                step = new PrivateDataStrategy(session);
                break;
            case MotionDataStart:
                step = new MotionDataStrategy(session);
                break;
            case TxBatteryStart:
                step = new TxBatteryStep(session);
                break;
            case DisconnectStart:
                step = new DisconnectStrategy(session);
                break;
            // Any value other than the seventeen Start cases above ends up here, including
            // ConnectStart and every intermediate value such as
            // AuthenticationSendChallengeWithTxId.
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
        return step;
    }
}
