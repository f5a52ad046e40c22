/*
 * Builds an upload payload from a header plus optional public and private manifest and content
 * pairs, each wrapped in a PostContainer keyed to the header's patient id and stored as a JSON
 * string. The header container is left uncompressed while each data container is compressed, so
 * getSequenceNumber can read the header back with two plain JSON parses. Each pair must be given
 * together or left out together; a left-out pair leaves both its fields null. The constructor does
 * not assign PostId or PostedTimestamp, and Version stays 0.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.BulkDataGSONHolder;
import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;

import java.util.UUID;

public class DataPost extends Jsonifiable {
    private String PostId;
    private String PostedTimestamp;
    private Integer Version = 0;
    private String PostHeader;

    // data elements may be null
    private String PublicDataManifest;
    private String PublicDataContent;
    private String PrivateDataManifest;
    private String PrivateDataContent;

    public DataPost(PostHeader postHeader,
                    DataManifest publicDataManifest,
                    DataContent publicDataContent,
                    DataManifest privateDataManifest,
                    DataContent privateDataContent) {
        // DEFENSIVE CODING: public data elements must either both be non-null or both be null
        boolean publicIsNull = publicDataManifest == null;
        boolean contentIsNull = publicDataContent == null;
        // Comparing null-ness catches a half-given pair: a manifest with a null content gives
        // false != true and throws before anything is stored.
        if (publicIsNull != contentIsNull) {
            throw new IllegalArgumentException("publicDataManifest was " + (publicIsNull ? "null" : "non-null") + " and "
                    + "publicDataContent was " + (contentIsNull ? "null" : "non-null") + ". They must either both be "
                    + "null, or both be non-null. ");
        }

        // DEFENSIVE CODING: private data elements must either both be non-null or both be null
        boolean privateIsNull = privateDataManifest == null;
        boolean privateContentIsNull = privateDataContent == null;
        if (privateIsNull != privateContentIsNull) {
            throw new IllegalArgumentException("privateDataManifest was " + (privateIsNull ? "null" : "non-null") + " "
                    + "and privateDataContent was " + (privateContentIsNull ? "null" : "non-null") + ". They must "
                    + "either both be null, or both be non-null. ");
        }

        // Now actually populate the data elements
        UUID patientId = postHeader.getPatientId();

        // postHeader must be non-null, since its patient id is read first and each container's
        // HMAC uses it; it is stored uncompressed so getSequenceNumber can parse it directly.
        PostHeader = containAndJsonify(postHeader, patientId, false);
        PublicDataManifest = containAndJsonify(publicDataManifest, patientId, true);
        PublicDataContent = containAndJsonify(publicDataContent, patientId, true);
        PrivateDataManifest = containAndJsonify(privateDataManifest, patientId, true);
        PrivateDataContent = containAndJsonify(privateDataContent, patientId, true);
    }

    private String containAndJsonify(Object data, UUID patientId, boolean shouldCompress) {
        // A left-out section stays null rather than becoming a container around null.
        if (data == null) {
            return null;
        }
        // Build and JSONify the container
        PostContainer container = new PostContainer(data, patientId, shouldCompress);
        // The container, not the raw data, is serialized, so the field holds container JSON whose
        // Content is the data's own JSON, gzipped and base64-encoded when compression is on.
        String out = BulkDataGSONHolder.getGSON().toJson(container);
        return out;
    }

    public long getSequenceNumber() {
        // Pull out and extract the post header.
        PostContainer container = BulkDataGSONHolder.getGSON().fromJson(PostHeader, PostContainer.class);
        // Second parse: the container's Content is the header's JSON, readable only because the
        // header was wrapped without compression.
        PostHeader header = BulkDataGSONHolder.getGSON().fromJson(container.getContent(), PostHeader.class);
        return header.getSequenceNumber();
    }

    @Override
    public String toString() {
        // Replaces the JSON form from Jsonifiable with a labelled dump of the stored strings;
        // equals and hashCode still use the JSON.
        return "DataPost{" +
                "PostedTimestamp='" + PostedTimestamp + '\'' +
                ", PostHeader='" + PostHeader + '\'' +
                ", PublicDataManifest='" + PublicDataManifest + '\'' +
                ", PublicDataContent='" + PublicDataContent + '\'' +
                ", PrivateDataManifest='" + PrivateDataManifest + '\'' +
                ", PrivateDataContent='" + PrivateDataContent + '\'' +
                ", Version=" + Version +
                ", PostId='" + PostId + '\'' +
                '}';
    }
}
