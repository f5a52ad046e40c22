/*
 * Keeps the stored followers equal to the last list passed to setFollowers, and reads them back as
 * a whole.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.storage.FollowerStore;

import java.util.List;

public class FollowerTable extends BaseTable implements FollowerStore {

    public FollowerTable() {
        super(Follower.class, false);
    }

    @Override
    public void setFollowers(List<Follower> followers) {
        // Every row is deleted before inserting, so followers missing from the new list disappear
        // and an empty list leaves the table empty.
        deleteRecords();

        for (Follower follower : followers) {
            createOrUpdateRecord(follower);
        }
    }

    @Override
    public List<Follower> readFollowerRecords() {
        return readRecords();
    }
}
