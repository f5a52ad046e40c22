package com.fendaria.cgm.bulkdata.webservice.jsonobjects;

import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataPost;

/**
 * Payload of PostPatientData2, serialized and signed before it is sent. The field name is the JSON
 * key.
 */
public class PostPatientDataBody2
{
    public DataPost DataPost;
}
