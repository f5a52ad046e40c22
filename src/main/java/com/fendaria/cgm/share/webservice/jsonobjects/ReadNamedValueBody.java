package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of ReadNamedValue2: the partition and the name of the value to read.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class ReadNamedValueBody
{
    private final String PartitionId;
    private final String Name;

    public ReadNamedValueBody (String partitionId, String name)
    {
        PartitionId = partitionId;
        Name = name;
    }
}
