/*
 * Gives two menu names consecutive int constants, 2131623936 and 2131623937.
 */
package com.fendaria.cgm.activities;

public final class R$menu
{

    public static final int menu_event_history = 2131623936;
    public static final int menu_trendscreen = 2131623937;

    public R$menu()
    {
    }
}
