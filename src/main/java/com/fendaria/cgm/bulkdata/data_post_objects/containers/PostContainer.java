/*
 * Wraps one object for upload: its Gson JSON, gzipped and base64-encoded when asked, with an IsZip
 * flag recording which, and an HMAC computed by CompressionHelper from the patient id over the
 * stored Content, so over the compressed text when compression is on.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.BulkDataGSONHolder;
import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.bulkdata.utils.CompressionHelper;

import java.util.UUID;

public class PostContainer extends Jsonifiable {
    private boolean IsZip;
    private String Content;
    private String Hmac;

    public PostContainer(Object content, UUID patientId, boolean shouldCompress) {
        IsZip = shouldCompress;
        String jsonified = jsonify(content);
        String maybeCompressed = compressIfNeeded(jsonified, shouldCompress);
        Content = maybeCompressed;
        Hmac = CompressionHelper.calculateHMAC(patientId, Content);
    }


    private String jsonify(Object value) {
        return BulkDataGSONHolder.getGSON().toJson(value);
    }

    private String compressIfNeeded(String value, boolean shouldCompress) {
        if (!shouldCompress) return value;
        byte[] gzip = CompressionHelper.gzip(value.getBytes());
        // Base64 turns the gzip bytes into text that fits a JSON string field.
        String base64 = CompressionHelper.base64(gzip);
        return base64;
    }

    public String getContent() {
        return Content;
    }
}
