/*
 * Callback interface whose evCgmData method takes no arguments and signals a CGM data update.
 */
package com.fendaria.cgm.provider;

public interface CgmDataListener {
	void evCgmData();
}
