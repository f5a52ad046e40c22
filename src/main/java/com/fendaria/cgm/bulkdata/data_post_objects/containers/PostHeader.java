/*
 * Carries the identifying fields of a post, converted at construction: the transmitter id and
 * receiver UUID become strings, while the patient id and sequence number stay typed for DataPost
 * to read back.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.model.TransmitterId;

import java.util.UUID;

public class PostHeader extends Jsonifiable {
    private final String Tag = ""; // don't remove this Tag!
    private UUID PatientId;
    private String TransmitterNumber;
    private String ReceiverNumber;
    private long SequenceNumber;
    private String SourceStream;

    public PostHeader(UUID patientId, TransmitterId transmitterNumber, UUID receiverNumber, long sequenceNumber, String sourceStream) {
        this.PatientId = patientId;
        // transmitterNumber and receiverNumber must be non-null, as toString is called on each.
        this.TransmitterNumber = transmitterNumber.toString();
        this.ReceiverNumber = receiverNumber.toString();
        this.SequenceNumber = sequenceNumber;
        this.SourceStream = sourceStream;
    }

    public long getSequenceNumber() {
        return SequenceNumber;
    }

    public UUID getPatientId() {
        return PatientId;
    }
}
