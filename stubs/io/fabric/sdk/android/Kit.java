/*
 * Stand-in for Fabric's Kit (the Fabric SDK is not served by any registry): the common type of the
 * kits handed to Fabric.with, by whose class Fabric.getKit finds them again.
 */
package io.fabric.sdk.android;

public abstract class Kit
{
}
