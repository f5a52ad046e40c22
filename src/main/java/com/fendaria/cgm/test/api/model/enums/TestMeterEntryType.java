/*
 * Lists 21 meter entry outcomes at ordinals 0 through 20, and the trailing number on each line is
 * its ordinal(). Entries 0 to 18 carry the SentToTransmitter prefix, while UserEntered (19) and
 * CommandCancelled (20) do not.
 */
package com.fendaria.cgm.test.api.model.enums;

// Meter Entry Type enum
public enum TestMeterEntryType {
    /**
     * Ordinal 0, so values()[0] yields this unknown-response constant.
     */
    SentToTransmitterResponseUnknown,                                   //00
    SentToTransmitterCalibrationSuccess,                                //01
    SentToTransmitterCalibrationError0,                                 //02
    SentToTransmitterCalibrationError1,                                 //03
    SentToTransmitterCalibrationLinearityFitFailure,                    //04
    SentToTransmitterOutlierCalibrationFailure,                         //05
    SentToTransmitterBGOutsideOf40to400Fail,                            //06
    SentToTransmitterSecondStartupBGRequired,                           //07
    SentToTransmitterBGOutsideOf40to400Pass,                            //08
    SentToTransmitterOutlierCalibrationRequest,                         //09
    SentToTransmitterBGUnmatched,                                       //10
    SentToTransmitterBGOutsideOf20to600,                                //11
    SentToTransmitterNotInSession,                                      //12
    SentToTransmitterBGTimestampInTheFuture,                            //13
    SentToTransmitterBGIsDuplicate,                                     //14
    SentToTransmitterBGTimestampTooEarly,                               //15
    SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived, //16
    SentToTransmitterBGNotInChronologicalOrder,                         //17
    SentToTransmitterCalibrationAlreadyDoneWithOtherDevice,             //18
    UserEntered,                                                        //19
    /**
     * Final constant; inserting anything before it moves its ordinal off 20, and the numbers in
     * the comments above stop matching.
     */
    CommandCancelled;                                                   //20
}
