/*
 * Single query answering whether the mmol display mode is active.
 */
package com.fendaria.cgm.bulkdata.utils;

public interface IsMmolDisplayModeProvider
{
    boolean isMmolDisplayMode();
}
