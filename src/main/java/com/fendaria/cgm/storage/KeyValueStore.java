/*
 * Maps string keys to string values, where a write creates or overwrites an entry.
 */
package com.fendaria.cgm.storage;

public interface KeyValueStore {
  String readKeyValue(String key);

  void createOrUpdateKeyValue(String key, String value);
}
