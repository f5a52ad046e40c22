/*
 * A bulk-data webservice that wraps the target webservice given by setTarget.
 */
package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.bulkdata.webservice.BulkDataWebservice;

public interface BulkDataWebserviceProvider extends BulkDataWebservice
{
    void setTarget(BulkDataWebservice target);
}
