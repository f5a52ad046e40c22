/*
 * Records screen and unlock broadcasts: user present, screen on and screen off each add an
 * interaction entry to the tech support log and write a debug line.
 */
package com.fendaria.cgm.component_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.enums.InteractionType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

final class ScreenInteractionReceiver extends BroadcastReceiver
{

	ScreenInteractionReceiver( CgmService mService )
	{
	}
	
	@Override
	final public void onReceive( Context _context, Intent _intent )
	{
		String action = _intent.getAction();
		// A switch on a String compares with equals, so any other action matches no case and is
		// ignored.
		switch ( action )
		{
		
			// ACTION_USER_PRESENT is sent when the user gets past the keyguard, which is separate
			// from the screen turning on.
			case Intent.ACTION_USER_PRESENT:
			{
				TechSupportLogger.logInteraction( TechSupportActivityType.Interaction, InteractionType.UserPresent );
				Log2.d( "Interaction", "User Present" );
				break;
			}
			case Intent.ACTION_SCREEN_ON:
			{
				TechSupportLogger.logInteraction( TechSupportActivityType.Interaction, InteractionType.ScreenOn );
				Log2.d( "Interaction", "Screen On" );
				break;
			}
			case Intent.ACTION_SCREEN_OFF:
			{
				TechSupportLogger.logInteraction( TechSupportActivityType.Interaction, InteractionType.ScreenOff );
				Log2.d( "Interaction", "Screen Off" );
				break;
			}
		}
		
	}
	
	
}
