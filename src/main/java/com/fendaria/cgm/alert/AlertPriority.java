/*
 * Priority levels declared from None through High, so ordinal values rise in that order.
 */
package com.fendaria.cgm.alert;

public enum AlertPriority
{
  None,
  Low,
  Medium,
  MediumHigh,
  High
}
