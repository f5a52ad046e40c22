/*
 * Contract for the bulk-data service: a switch that can stop outgoing traffic, and a post that
 * returns a UUID or throws a typed failure.
 */
package com.fendaria.cgm.bulkdata.webservice;

import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataPost;
import com.fendaria.cgm.bulkdata.webservice.exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.bulkdata.webservice.exceptions.UnknownWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;

import java.util.UUID;

public interface BulkDataWebservice
{
    void setCommunicationsEnabled(boolean a_enabled);

    /**
     * Two UnknownWSException types are declared; the second comes from the share package.
     */
    UUID postPatientData2( DataPost a_post) throws IntegrityCheckFailedWSException, UnknownWSException, ServerUnreachableWSException, ServiceUnavailableWSException, com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

}
