package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of ListValueNames2 and DeleteAllNamedValues2: the named-value partition to act on.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class PartitionIdBody
{
    private final String PartitionId;

    public PartitionIdBody (String partitionId)
    {
        PartitionId = partitionId;
    }
}
