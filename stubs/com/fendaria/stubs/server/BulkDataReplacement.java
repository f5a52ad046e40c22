// A replacement for the app's bulk-data ("data post") web service, for runs on this machine, served
// by ReplacementServer. See stubs/README.md.
package com.fendaria.stubs.server;

import static com.fendaria.stubs.server.ReplacementServer.GSON;
import static com.fendaria.stubs.server.ReplacementServer.error;
import static com.fendaria.stubs.server.ReplacementServer.json;

import com.fendaria.stubs.server.ReplacementServer.Call;
import com.fendaria.stubs.server.ReplacementServer.Reply;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * PostPatientData2: a signed request (as the Share calls sign them) whose payload holds the
 * DataPost. Each of its sections is a container {IsZip, Content, Hmac}; the HMAC, keyed with
 * "DxDs" and the patient id of the post header, is checked, and the content kept unzipped, per
 * patient. A second post with a sequence number already kept is refused as DuplicatePostSequence.
 */
public final class BulkDataReplacement
{
    private static final String[] SECTIONS = {"PostHeader", "PublicDataManifest", "PublicDataContent",
            "PrivateDataManifest", "PrivateDataContent"};

    private final Map<UUID, List<Map<String, String>>> m_posts = new HashMap<>();

    synchronized Reply answer(Call call)
    {
        if (!call.is("POST", "/Data/PostPatientData2"))
        {
            return ReplacementServer.notFound();
        }
        String signedRequest = GSON.fromJson(call.m_body, JsonObject.class).get("SignedRequest").getAsString();
        JsonObject body = ShareReplacement.payload(signedRequest, ShareReplacement.header(signedRequest));
        if (body == null)
        {
            return error(400, "UnknownException");
        }
        JsonObject dataPost = body.getAsJsonObject("DataPost");
        JsonObject postHeader = GSON.fromJson(GSON.fromJson(dataPost.get("PostHeader").getAsString(), JsonObject.class)
                .get("Content").getAsString(), JsonObject.class);
        UUID patientId = UUID.fromString(postHeader.get("PatientId").getAsString());
        Map<String, String> post = new LinkedHashMap<>();
        for (String section : SECTIONS)
        {
            JsonElement text = dataPost.get(section);
            if (text == null || text.isJsonNull())
            {
                continue;
            }
            JsonObject container = GSON.fromJson(text.getAsString(), JsonObject.class);
            String content = container.get("Content").getAsString();
            if (!ShareReplacement.hmac(content, "DxDs" + patientId).equals(container.get("Hmac").getAsString()))
            {
                return error(400, "IntegrityCheckFailed");
            }
            post.put(section, container.get("IsZip").getAsBoolean()
                    ? new String(ShareReplacement.gunzip(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8) : content);
        }
        List<Map<String, String>> posts = m_posts.computeIfAbsent(patientId, id -> new ArrayList<>());
        for (Map<String, String> kept : posts)
        {
            if (sequenceNumber(kept) == postHeader.get("SequenceNumber").getAsLong())
            {
                return error(400, "DuplicatePostSequence");
            }
        }
        posts.add(post);
        return json(UUID.randomUUID());
    }

    /** The posts kept for a patient, oldest first: each section's content by section name. */
    public synchronized List<Map<String, String>> posts(UUID patientId)
    {
        return new ArrayList<>(m_posts.getOrDefault(patientId, Collections.emptyList()));
    }

    private static long sequenceNumber(Map<String, String> post)
    {
        return GSON.fromJson(post.get("PostHeader"), JsonObject.class).get("SequenceNumber").getAsLong();
    }
}
