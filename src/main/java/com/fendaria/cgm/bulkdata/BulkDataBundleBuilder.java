/*
 * Builds one DataPost for a transmitter and time window by asking the record reader for every
 * public and every private record type, then grouping the non-empty results into content blocks.
 * createPostWithTimeFrame calls the helpers in order: content first, then a manifest derived from
 * that content with one entry per content entry. A manifest is null exactly when its content is
 * null, and the whole post is null when neither side has any records.
 */
package com.fendaria.cgm.bulkdata;

import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataContent;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataContentEntry;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataManifest;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataManifestEntry;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataPost;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.PostHeader;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecordType;
import com.fendaria.cgm.model.TransmitterId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BulkDataBundleBuilder
{
	private BulkDataRecordReader m_recordReader;
	private UUID m_installationID;
	private final String m_phoneSourceStream;

	public BulkDataBundleBuilder(BulkDataRecordReader recordReader, UUID installationID, String phoneSourceStream)
	{
		m_recordReader = recordReader;
		m_installationID = installationID;
		m_phoneSourceStream = phoneSourceStream;
	}

	public DataPost createPostWithTimeFrame(UUID patientID, TransmitterId transmitterID, long startTimeInSeconds, long endTimeInSeconds)
	{
		// The header is built before any records are read and carries the window end, not the
		// start.
		PostHeader header = new PostHeader(patientID, transmitterID, m_installationID, endTimeInSeconds, m_phoneSourceStream);

		DataContent publicContent = createDataContent(DataPostRecordType.getPublicDataTypes(), startTimeInSeconds, endTimeInSeconds, transmitterID);
		DataContent privateContent = createDataContent(DataPostRecordType.getPrivateDataTypes(), startTimeInSeconds, endTimeInSeconds, transmitterID);
		// One side can be null while the other is not; DataPost then gets a null manifest and null
		// content for that side.
		if (publicContent == null && privateContent == null)
			return null;
		DataManifest publicManifest = createDataManifest(publicContent);
		DataManifest privateManifest = createDataManifest(privateContent);

		return new DataPost(header, publicManifest, publicContent, privateManifest, privateContent);
	}

	private DataContent createDataContent(List<DataPostRecordType> types, long startTimeInSeconds, long endTimeInSeconds, TransmitterId transmitterID)
	{
		ArrayList<DataContentEntry> contents = new ArrayList<DataContentEntry>();

		for (DataPostRecordType type : types)
		{
			DataContentEntry content = createDataContentEntry(type, startTimeInSeconds, endTimeInSeconds, transmitterID);

			if (content != null)
				contents.add(content);
		}

		// Types with no records are skipped, so an empty list means no type had data in the
		// window, and null is returned instead of an empty container.
		DataContent dataContent = contents.isEmpty() ? null : new DataContent(contents);
		return dataContent;
	}

	private DataContentEntry createDataContentEntry(DataPostRecordType type, long startTimeInSeconds, long endTimeInSeconds, TransmitterId transmitterID)
	{
		// The bounds are passed through unchanged; BulkDataComponent already passes its end minus
		// one here.
		List<DataPostRecord> records = m_recordReader.readServerRecords(type, startTimeInSeconds, endTimeInSeconds, transmitterID);
		return records.isEmpty() ? null : new DataContentEntry(type, records);
	}

	private DataManifest createDataManifest(DataContent dataContent)
	{
		if (dataContent == null)
			return null;

		ArrayList<DataManifestEntry> manifestEntries = new ArrayList<DataManifestEntry>();

		for (DataContentEntry contentEntry : dataContent.getEntries())
			manifestEntries.add(new DataManifestEntry(contentEntry));

		return new DataManifest(manifestEntries);
	}
}
