/*
 * Forwards bulk-data posting and the communications switch to a BulkDataWebservice supplied
 * through setTarget, adding no logic of its own. setTarget must run before either of the other two
 * methods, because both call through the stored target.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataPost;
import com.fendaria.cgm.bulkdata.webservice.BulkDataWebservice;
import com.fendaria.cgm.bulkdata.webservice.exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.bulkdata.webservice.exceptions.UnknownWSException;
import com.fendaria.cgm.component_provider.BulkDataWebserviceProvider;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;

import java.util.UUID;

public class BulkDataWebserviceDelegate implements BulkDataWebserviceProvider
{
    /**
     * Null until setTarget is called, so calling postPatientData2 or setCommunicationsEnabled
     * before then throws NullPointerException.
     */
    private BulkDataWebservice m_target;

    @Override
    public void setTarget(BulkDataWebservice singleton)
    {
        m_target = singleton;
    }

    /**
     * Returns the target's UUID unchanged and catches nothing, so whatever the target throws
     * reaches the caller; two different UnknownWSException types appear in the throws clause.
     */
    @Override
    public UUID postPatientData2(DataPost dataPost) throws IntegrityCheckFailedWSException, UnknownWSException, ServerUnreachableWSException, ServiceUnavailableWSException, com.fendaria.cgm.share.webservice_exceptions.UnknownWSException
    {
        return m_target.postPatientData2(dataPost);
    }

    @Override
    public void setCommunicationsEnabled(boolean communicationsEnabled)
    {
        m_target.setCommunicationsEnabled(communicationsEnabled);
    }
}
