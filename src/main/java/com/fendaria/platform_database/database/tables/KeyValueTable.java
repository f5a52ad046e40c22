/*
 * Stores string values under string keys as KeyValuePair rows and looks them up by key.
 */
package com.fendaria.platform_database.database.tables;

import android.support.annotation.Nullable;

import com.fendaria.cgm.model.KeyValuePair;
import com.fendaria.cgm.storage.KeyValueStore;

import java.util.List;

public class KeyValueTable extends BaseTable implements KeyValueStore {

    public KeyValueTable() {
        super(KeyValuePair.class, false);
    }

    @Override
    public void createOrUpdateKeyValue(String key, String value) {
        createOrUpdateRecord(new KeyValuePair(key, value));
    }

    @Override
    @Nullable
    public String readKeyValue(String key) {
        // The key is bound as a query parameter. If several rows match, the value of the first
        // returned row is used, and no match gives null.
        List models =
                readRecords("key" + " = ?",
                        new String[] { key });
        if (models.size() <= 0) {
            return null;
        }

        return ((KeyValuePair)models.get(0)).getValue();
    }
}
