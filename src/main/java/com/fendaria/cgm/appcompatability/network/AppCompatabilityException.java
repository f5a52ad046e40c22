/*
 * Checked base exception for app-compatibility errors, extending Throwable directly; only
 * subclasses and package code can construct it.
 */
package com.fendaria.cgm.appcompatability.network;

public class AppCompatabilityException extends Throwable {
    protected AppCompatabilityException() { super(); }
    protected AppCompatabilityException(final String errorMessage) { super(errorMessage); }
}
