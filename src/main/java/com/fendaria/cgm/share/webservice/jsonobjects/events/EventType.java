/*
 * Names the five kinds of event record.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

public enum EventType
{
	Glucose,
	MeterRecord,
	UserEventRecord,
	AlertEventRecord,
	MotionDataRecord
}
