package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.UUID;

/**
 * Body of CreateNamedValue2 and UpdateNamedValue2: one named value in a partition.
 */
public class NamedValue2Body
{
    public UUID PartitionId;
    public String Name;
    public String Value;
}
