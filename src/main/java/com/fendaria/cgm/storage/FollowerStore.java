/*
 * Reads Follower records and sets them from a whole list.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.Follower;

import java.util.List;

public interface FollowerStore {
  List<Follower> readFollowerRecords();

  void setFollowers(List<Follower> followers);
}
