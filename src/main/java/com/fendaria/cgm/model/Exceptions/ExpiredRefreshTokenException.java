/*
 * Checked exception with no members of its own; callers catch it by type alone.
 */
package com.fendaria.cgm.model.Exceptions;

public class ExpiredRefreshTokenException extends Exception{
}
