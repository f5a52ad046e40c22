/*
 * Keeps post JSON strings keyed by sequence number. Each create wraps the pair in a record, and
 * reads return only the JSON text, in ascending sequence order. Deletes remove the post with one
 * exact sequence number.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.DataPostKeyValuePair;
import com.fendaria.cgm.storage.DataPostStore;

import java.util.ArrayList;
import java.util.List;

public class DataPostTable extends BaseTable implements DataPostStore
{
  public DataPostTable()
  {
    super(DataPostKeyValuePair.class, false);
  }

  @Override
  public void createDataPost(long sequenceNumber, String postJSON)
  {
    DataPostKeyValuePair dataPostKeyValuePair = new DataPostKeyValuePair(sequenceNumber, postJSON);

    createOrUpdateRecord(dataPostKeyValuePair);
  }

  @Override
  public List<String> readDataPosts()
  {
    String sequenceNumber = COLUMN_SEQUENCE_NUMBER;
    String sortByAscendingSequenceNumber = sequenceNumber + " ASC";
    // A null filter reads every row. The sort here is what puts the returned JSON in sequence
    // order.
    List dataPostKeyValuePairs = readRecords(null, null, sortByAscendingSequenceNumber);

    List<String> dataPostJSONs = new ArrayList<>();

    for (Object rawDataPostKeyValuePair : dataPostKeyValuePairs) {
      DataPostKeyValuePair dataPostKeyValuePair = (DataPostKeyValuePair)rawDataPostKeyValuePair;
      // Only the JSON text is returned; the sequence numbers are dropped.
      dataPostJSONs.add(dataPostKeyValuePair.getPostJSON());
    }

    return dataPostJSONs;
  }

  @Override
  public void deleteDataPost(long sequenceNumber)
  {
    String whereClause = COLUMN_SEQUENCE_NUMBER + " = ?";
    deleteRecords(whereClause, new String[]{Long.toString(sequenceNumber)});
  }
}
