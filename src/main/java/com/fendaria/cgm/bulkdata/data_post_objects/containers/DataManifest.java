package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;

import java.util.ArrayList;

/**
 * Describes a DataContent: one entry per content entry, in the same order.
 */
public class DataManifest extends Jsonifiable {
    private ArrayList<DataManifestEntry> Entries;

    public DataManifest(ArrayList<DataManifestEntry> entries) {
        Entries = entries;
    }
}
