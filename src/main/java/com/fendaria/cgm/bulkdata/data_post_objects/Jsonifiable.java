/*
 * Base for objects whose identity is their JSON form: equals, hashCode and toString all go through
 * toJSON, which serializes with the shared Gson from BulkDataGSONHolder, and fromJSON reverses it
 * for a given subclass.
 */
package com.fendaria.cgm.bulkdata.data_post_objects;

import com.fendaria.cgm.bulkdata.BulkDataGSONHolder;

public class Jsonifiable {
    public static Jsonifiable fromJSON(String json, Class<? extends Jsonifiable> clazz) {
        Jsonifiable object = BulkDataGSONHolder.getGSON().fromJson(json, clazz);
        return object;
    }

    @Override
    public boolean equals(Object obj) {
        // Requiring the exact same runtime class keeps two different subclasses from being equal
        // just because their JSON matches.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Jsonifiable that = (Jsonifiable) obj;
        return this.toJSON().equals(that.toJSON());
    }

    @Override
    public int hashCode() {
        return toJSON().hashCode();
    }

    public String toString() {
        return toJSON();
    }

    public String toJSON() {
        return BulkDataGSONHolder.getGSON().toJson(this);
    }
}
