package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;

import java.util.ArrayList;
import java.util.List;

/**
 * The public or the private data of a post: one entry per record type that has records in the
 * window.
 */
public class DataContent extends Jsonifiable {
    private ArrayList<DataContentEntry> Entries;

    public DataContent(ArrayList<DataContentEntry> entries) {
        Entries = entries;
    }

    public List<DataContentEntry> getEntries() {
        return Entries;
    }
}
