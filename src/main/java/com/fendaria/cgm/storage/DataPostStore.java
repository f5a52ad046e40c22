/*
 * Saves post bodies under a long tenant key, and lists them or deletes them.
 */
package com.fendaria.cgm.storage;

import java.util.List;

public interface DataPostStore {

  void createDataPost(long tenantGuid, String postBody);

  void deleteDataPost(long tenantGuid);

  List<String> readDataPosts();

}
