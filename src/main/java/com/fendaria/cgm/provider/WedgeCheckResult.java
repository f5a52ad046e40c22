/*
 * Result of comparing a meter reading against the two calibration wedge bounds.
 */
package com.fendaria.cgm.provider;

enum WedgeCheckResult {
	OK,
	LowWedge,
	HighWedge
}
