/*
 * Computes the next calibration state from a stored input state and up to two blood-glucose meter
 * readings. runStateMachine reads the input's current algorithm state and hands off to one handler
 * per state group. Most handlers run the wedge check on the latest meter value, then the linearity
 * range check. From those they pick a display state and a calibration glucose, falling back to the
 * SensorOutOfCal marker when the reading is rejected. Each handler returns a new
 * LocalAlgorithmState built from the input. Two static helpers pack a rate into a byte in tenths
 * and unpack it, with a sentinel for NaN.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;

import java.util.concurrent.TimeUnit;

// Calibration determines the overall sensor state that the transmitter/device will update
public class CalibrationStateMachine {
	/**
	 * Sentinel for a missing rate: getRateAsByte returns it for NaN and getRateAsDouble turns it
	 * back into NaN.
	 */
	public static final byte INVALID_RATE = Byte.MAX_VALUE;
	
	/**
	 * The state every transition reads from. Each handler builds a new LocalAlgorithmState from
	 * it.
	 */
	private LocalAlgorithmState m_inputState;

	/**
	 * The input state is set here and never reassigned, so every handler reads the same state the
	 * machine was built with.
	 */
	CalibrationStateMachine(LocalAlgorithmState input) {
		m_inputState = input;
	}
	
	/**
	 * i_meter is read only in the SecondOfTwoBGsNeeded branch, as the first of the two readings.
	 * Every handler branch except warmup/startup and FirstOfTwoBGsNeeded dereferences
	 * i_meterSecondOfTwo, so it must not be null there or a NullPointerException follows. Unlisted
	 * states throw IllegalStateException.
	 */
	final LocalAlgorithmState runStateMachine(Meter i_meter, Meter i_meterSecondOfTwo) {
		LocalAlgorithmState retval = null;
		switch (m_inputState.getLocalAlgorithmState()) {
			case SensorWarmup:
			case CalState_StartUp:
				// Warmup and startup both map to CalState_StartUp with the out-of-calibration
				// marker, whatever the meter input.
				retval = new LocalAlgorithmState(m_inputState, AlgorithmState.CalState_StartUp, SpecialGlucoseValues.SensorOutOfCal.getValue());
				break;
			case FirstOfTwoBGsNeeded:
				retval = performFirstOfTwoCalibrationsNeeded();
				break;
			case SecondOfTwoBGsNeeded:
				retval = performSecondOfTwoBGsNeeded(i_meterSecondOfTwo, i_meter);
				break;
			case InCalibration:
			case CalibrationRequest:
			case OutlierCalibrationRequest:
				// All three in-calibration and request states share the transmitter handler, which
				// blends the meter value with the current EGV.
				retval = performInCalTransmitter(i_meterSecondOfTwo);
				break;
			case CalState_InCalDisplay:
				retval = performInCalDisplay(i_meterSecondOfTwo);
				break;
			case CalibrationError1:
				retval = performHighWedgeTransmitter(i_meterSecondOfTwo);
				break;
			case CalibrationError0:
				retval = performLowWedgeTransmitter(i_meterSecondOfTwo);
				break;
			case CalibrationLinearityFitFailure:
				retval = performLinearityFitTransmitter(i_meterSecondOfTwo);
				break;
			case OutOfCalDueToOutlier:
				retval = performOutOfCalDueToOutlierTransmitter(i_meterSecondOfTwo);
				break;
			case CalState_HighWedgeDisplay:
				retval = performHighWedgeDisplay(i_meterSecondOfTwo);
				break;
			case CalState_LowWedgeDisplay:
				retval = performLowWedgeDisplay(i_meterSecondOfTwo);
				break;
			case CalState_LinearityFitDisplay:
				// The input state is passed explicitly here but is the same object the other
				// handlers read from the field.
				retval = performLinearityFitDisplay(i_meterSecondOfTwo,m_inputState);
				break;
			case None:
			case NotUsed:
			case CalState_Start:
			case CalState_FirstOfTwoCalibrationsNeeded:
			case Unused_CalState_HighWedgeDisplayWithFirstBG:
			case Unused_CalState_LowWedgeDisplayWithFirstBG:
			case CalState_SecondOfTwoCalibrationsNeeded:
			case CalState_InCalTransmitter:
			case CalState_HighWedgeTransmitter:
			case CalState_LowWedgeTransmitter:
			case CalState_LinearityFitTransmitter:
			case CalState_OutOfCalDueToOutlierTransmitter:
			case CalState_SessionNotInProgress:
				// These states produce no transition; callers receive null and must handle it.
				retval = null;
				break;
			case SessionStopped:
			case SessionExpired:
			case TemporarySensorFailure:
			case SensorFailedDueToCountsAberration:
			case SensorFailedDueToResidualAberration:
			case SensorFailedDueToProgressiveSensorDecline:
			case SessionFailedDueToTransmitterError:
			case SessionFailedDueToUnrecoverableError:
			case SensorFailedDueToRestart:
			case SensorFailedDueToHighCountsAberration:
			case SensorFailedDueToLowCountsAberration:
				// Stopped, expired and failed sessions are not recalibrated; the state is carried
				// over through copyStateForCalibration.
				retval = LocalAlgorithmState.copyStateForCalibration(m_inputState);
				break;
			default:
				throw new IllegalStateException("Unexpected value " + m_inputState.getLocalAlgorithmState());
		}
		return retval;
	}
	
	// Calculates a weighted average between a BG Meter's value and an EGV
	private int weightedAverage(Meter i_meter, int i_egv) {
		// bgWeight is a percentage whose fraction multiplies the EGV, with the rest going to the
		// meter value. For example, bgWeight 30, EGV 200 and meter 100 give 0.3*200 + 0.7*100 =
		// 130. The rounded result is clamped to 39..401, so EGV 500 and meter 400 at weight 50
		// give 450, clamped to 401.
		double bgWeightFraction = m_inputState.getCalBounds().getBgWeight() / 100.0;
		return Math.min(Math.max((int) Math.round(bgWeightFraction * i_egv + (1 - bgWeightFraction) * i_meter.getMeterValue()), 39), 401);
	}
	
	/**
	 * True when the meter value lies inside the linearity range, both ends inclusive; with bounds
	 * 40 and 400, readings 40 and 400 pass and 401 fails.
	 */
	private boolean doMinMaxErrorCheck(Meter i_meter){
		return i_meter.getMeterValue() >= m_inputState.getCalBounds().getLinearityCheckLow() && 
				 i_meter.getMeterValue() <= m_inputState.getCalBounds().getLinearityCheckHigh();
	}
	
	/**
	 * Above error0Bound gives LowWedge, below error1Bound gives HighWedge, and anything else,
	 * including a value equal to either bound, is OK. The error0 test runs first, so a value
	 * meeting both conditions is reported as LowWedge.
	 */
	private WedgeCheckResult doError0Error1Check(Meter i_meter){
		if (i_meter.getMeterValue() > m_inputState.getCalBounds().getError0Bound()) {
			return WedgeCheckResult.LowWedge;
		} else if (i_meter.getMeterValue() < m_inputState.getCalBounds().getError1Bound()) {
			return WedgeCheckResult.HighWedge;
		}
		return WedgeCheckResult.OK;
	}
	
	/**
	 * Unlike the other recovery handlers, this one skips the linearity range check: an OK wedge
	 * result goes straight to CalState_InCalDisplay with the raw, unclamped meter value.
	 */
	private LocalAlgorithmState performLinearityFitDisplay(Meter i_meterSecondOfTwo,LocalAlgorithmState i_output){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		// Starting from the out-of-calibration marker means both wedge outcomes report no usable
		// glucose.
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
			newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(i_output, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	/**
	 * A wedge result picks the matching wedge display state. An OK reading inside the linearity
	 * range enters CalState_InCalDisplay with the raw meter value, and an OK reading outside it
	 * moves to CalState_LinearityFitDisplay.
	 */
	private LocalAlgorithmState performLowWedgeDisplay(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			// The range check runs only after the wedge check passes, so a reading failing both is
			// reported as a wedge, not a linearity failure.
			if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
				newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
				newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			}
			else {
				newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
			}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	
	}
	/**
	 * Same transitions as performLowWedgeDisplay; changing one of these identical handlers without
	 * the others makes the states behave differently.
	 */
	private LocalAlgorithmState performHighWedgeDisplay(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
				newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
				newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			}
			else {
				newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
			}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	/**
	 * Outlier recovery follows the same wedge-then-range rules as performLowWedgeDisplay.
	 */
	private LocalAlgorithmState performOutOfCalDueToOutlierTransmitter(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
				newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
				newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			}
			else {
				newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
			}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	/**
	 * Same wedge-then-range rules as performLowWedgeDisplay; staying out of range keeps the state
	 * at CalState_LinearityFitDisplay.
	 */
	private LocalAlgorithmState performLinearityFitTransmitter(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
				newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
				newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			}
			else {
				newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
			}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	/**
	 * Same wedge-then-range rules as performLowWedgeDisplay.
	 */
	private LocalAlgorithmState performLowWedgeTransmitter(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
				newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
				newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			}
			else {
				newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
			}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	/**
	 * Same wedge-then-range rules as performLowWedgeDisplay.
	 */
	private LocalAlgorithmState performHighWedgeTransmitter(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
				newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
				newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();
			}
			else {
				newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
			}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	/**
	 * Recalibrates from the meter value alone, clamped to 39..401, so 25 becomes 39 and 450
	 * becomes 401. It keeps the current trend arrow only when the reading is accepted, and has no
	 * linearity range check.
	 */
	private LocalAlgorithmState performInCalDisplay(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		// Wedge results leave the trend at NotComputable, so a rejected reading also clears the
		// arrow.
		TrendArrow newTrendArrow = TrendArrow.NotComputable;
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
			newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
			int bgValue = i_meterSecondOfTwo.getMeterValue();
			if (bgValue < 39) {
				bgValue = 39;
			}
			if (bgValue > 401) {
				bgValue = 401;				
			}
			newMeterCalibrationGlucose = bgValue;
			newTrendArrow = m_inputState.getLocalTrendArrow();
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose,newTrendArrow);
		return retval;
	}
	
	/**
	 * Accepted readings are blended with the current EGV by weightedAverage rather than used
	 * directly, and the trend arrow carries over. Rejections reset the arrow to NotComputable and
	 * the glucose to the out-of-calibration marker.
	 */
	private LocalAlgorithmState performInCalTransmitter(Meter i_meterSecondOfTwo){
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		TrendArrow newTrendArrow = TrendArrow.NotComputable;
		
		switch(wedgeRetval){
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
				if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
					newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
					newMeterCalibrationGlucose = weightedAverage(i_meterSecondOfTwo,m_inputState.getLocalEgv());
					newTrendArrow = m_inputState.getLocalTrendArrow();
				}
				else {
					newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
				}
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose,newTrendArrow);
		return retval;
	}
		
	/**
	 * Ignores any meter input and always advances to SecondOfTwoBGsNeeded with no calibration
	 * glucose.
	 */
	private LocalAlgorithmState performFirstOfTwoCalibrationsNeeded() {
		AlgorithmState newAlgorithmState = AlgorithmState.SecondOfTwoBGsNeeded;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
		
		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	/**
	 * i_meterSecondOfTwo must not be null; i_meterFirstOfTwo may be.
	 */
	private LocalAlgorithmState performSecondOfTwoBGsNeeded(Meter i_meterSecondOfTwo, Meter i_meterFirstOfTwo) {
		// Find the the BG value of either the first, or the second BG, depending on which one can be "averaged" with the first/second EGV validation event
		int meterCalibrationGlucose2 = 0;
		long meterCalibrationEpochTime = 0;
		// With no first reading the second stands in for it, so the time gap is zero and the
		// average below reduces to the second value, e.g. 120 averaged with itself is 120.
		if(i_meterFirstOfTwo == null){
			meterCalibrationGlucose2 = i_meterSecondOfTwo.getMeterValue();
			meterCalibrationEpochTime = i_meterSecondOfTwo.getMeterTimeStamp().getTimeInSeconds();
		} else {
			meterCalibrationGlucose2 = i_meterFirstOfTwo.getMeterValue();
			meterCalibrationEpochTime = i_meterFirstOfTwo.getMeterTimeStamp().getTimeInSeconds();
		}
		
		// Wedge and range checks look only at the second reading; the first affects only the
		// averaged value.
		WedgeCheckResult wedgeRetval = doError0Error1Check(i_meterSecondOfTwo);
		AlgorithmState newAlgorithmState = AlgorithmState.None;
		int newMeterCalibrationGlucose  = SpecialGlucoseValues.SensorOutOfCal.getValue();
	
		
		switch(wedgeRetval)
		{
		case HighWedge:
			newAlgorithmState = AlgorithmState.CalState_HighWedgeDisplay;
			break;
		case LowWedge:
			newAlgorithmState = AlgorithmState.CalState_LowWedgeDisplay;
			break;
		case OK:
				if(doMinMaxErrorCheck(i_meterSecondOfTwo)){
					newAlgorithmState = AlgorithmState.CalState_InCalDisplay;
					
					// The gap is second minus first in seconds, compared with 300. Readings 101
					// and 120 four minutes apart give (101 + 120) / 2 = 110 after integer
					// truncation. A first reading timestamped after the second gives a negative
					// gap and is also averaged.
					if(i_meterSecondOfTwo.getMeterTimeStamp().getTimeInSeconds() - meterCalibrationEpochTime <= TimeUnit.MINUTES.toSeconds(5)) {
						// The first 2 BG validation readings are within 5 min of each other, so it is okay to do simple averaging on them to start calibration
						newMeterCalibrationGlucose = (i_meterSecondOfTwo.getMeterValue() + meterCalibrationGlucose2) / 2;

					}
					else {
						// The first 2 BG validation readings are not within 5 min of each other, to start calibration,
						// take only the most recent BG value
						newMeterCalibrationGlucose = i_meterSecondOfTwo.getMeterValue();

					}
				}
				else{
					newAlgorithmState = AlgorithmState.CalState_LinearityFitDisplay;
				}
				
			break;
		default:
			break;
		}

		LocalAlgorithmState retval = new LocalAlgorithmState(m_inputState, newAlgorithmState, newMeterCalibrationGlucose);
		return retval;
	}
	
	private CalibrationStateMachine() {}
	
	/**
	 * Encodes a rate in tenths by multiplying by 10 and truncating toward zero, so 1.25 becomes 12
	 * and -0.37 becomes -3. NaN becomes INVALID_RATE. The scaled value must fit a byte for
	 * getRateAsDouble to recover it.
	 */
	public static byte getRateAsByte(double value){
		byte retval = INVALID_RATE;
		if(!Double.isNaN(value))
		{
			retval = (byte) (value * 10);
		}
		return retval;
	}
	
	/**
	 * Reverses getRateAsByte to one decimal place, e.g. 12 becomes 1.2, and maps INVALID_RATE back
	 * to NaN.
	 */
	public static double getRateAsDouble(byte value){
		double retval = Double.NaN;
		if(value != INVALID_RATE)
		{
			retval = (value / 10.0);
		}
		return retval;
	}
}
