/*
 * Names 39 algorithm states at ordinals 0 through 38, and the number after each constant is its
 * ordinal(). A position-based lookup such as values()[n] only matches those numbers while the
 * order is kept, so adding, removing or reordering entries shifts every later number.
 */
package com.fendaria.cgm.test.api.model.enums;

public enum TestAlgorithmState {

    None,                                                   //00
    SessionStopped,                                         //01
    SensorWarmup,                                           //02
    /**
     * Placeholder holding ordinal 3; dropping it would renumber every state from
     * FirstOfTwoBGsNeeded (4) onward.
     */
    NotUsed,                                                //03
    FirstOfTwoBGsNeeded,                                    //04
    SecondOfTwoBGsNeeded,                                   //05
    InCalibration,                                          //06
    CalibrationRequest,                                     //07
    CalibrationError1,                                      //08
    CalibrationError0,                                      //09
    CalibrationLinearityFitFailure,                         //10
    SensorFailedDueToCountsAberration,                      //11
    SensorFailedDueToResidualAberration,                    //12
    OutOfCalDueToOutlier,                                   //13
    OutlierCalibrationRequest,                              //14
    SessionExpired,                                         //15
    SessionFailedDueToUnrecoverableError,                   //16
    SessionFailedDueToTransmitterError,                     //17
    TemporarySensorFailure,                                 //18
    SensorFailedDueToProgressiveSensorDecline,              //19
    /**
     * From here through 35 the CalState_ entries form one block, and 23 and 24 are Unused_
     * placeholders that keep the later entries at their numbers.
     */
    CalState_Start,                                         //20
    CalState_StartUp,                                       //21
    CalState_FirstOfTwoCalibrationsNeeded,                  //22
    Unused_CalState_HighWedgeDisplayWithFirstBG,            //23
    Unused_CalState_LowWedgeDisplayWithFirstBG,             //24
    CalState_SecondOfTwoCalibrationsNeeded,                 //25
    CalState_InCalTransmitter,                              //26
    CalState_InCalDisplay,                                  //27
    CalState_HighWedgeTransmitter,                          //28
    CalState_LowWedgeTransmitter,                           //29
    CalState_LinearityFitTransmitter,                       //30
    CalState_OutOfCalDueToOutlierTransmitter,               //31
    CalState_HighWedgeDisplay,                              //32
    CalState_LowWedgeDisplay,                               //33
    CalState_LinearityFitDisplay,                           //34
    CalState_SessionNotInProgress,                          //35
    SensorFailedDueToRestart,                               //36
    SensorFailedDueToHighCountsAberration,                  //37
    /**
     * Last constant at ordinal 38, so values().length is 39 and no value above 38 has a matching
     * entry.
     */
    SensorFailedDueToLowCountsAberration                    //38

}
