/*
 * A CommunicationLoopControl that can be given another CommunicationLoopControl as its target.
 */
package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.transmitter.mediator.CommunicationLoopControl;

public interface TransmitterMediatorProxy extends CommunicationLoopControl
{
	void setTarget( CommunicationLoopControl _mediator );
}
