/*
 * Holds one constant, provider_paths, fixed at 2132017153, and an empty constructor.
 */
package com.fendaria.cgm.activities;

public final class R$xml
{

    public static final int provider_paths = 2132017153;

    public R$xml()
    {
    }
}
