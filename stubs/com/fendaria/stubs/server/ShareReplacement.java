// A replacement for the app's Share web service (publisher and general calls), for runs on this
// machine, served by ReplacementServer. See stubs/README.md.
package com.fendaria.stubs.server;

import static com.fendaria.stubs.server.ReplacementServer.GSON;
import static com.fendaria.stubs.server.ReplacementServer.error;
import static com.fendaria.stubs.server.ReplacementServer.json;
import static com.fendaria.stubs.server.ReplacementServer.ok;

import com.fendaria.stubs.server.ReplacementServer.Call;
import com.fendaria.stubs.server.ReplacementServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Share calls the app makes, per publisher account (the AccId of each signed request's
 * header): device keys, the monitored transmitter and the remote-monitoring session, followers,
 * named values, real-time events and runtime info. Signed requests are "header.payload.signature"
 * in base64url; the payload is gzipped when the header says IsZip, and encrypted, which this
 * replacement cannot undo, when the header carries an encrypted key: the device-key registration,
 * kept as received. Signatures are keyed with that device key, so they are not checked. List
 * replies go in the client's container: Content (gzip + base64 past 500 characters) and its HMAC
 * keyed with the account id.
 */
final class ShareReplacement
{
    private static final int ZIP_THRESHOLD = 500;

    private final Map<UUID, Account> m_accounts = new HashMap<>();
    private final Map<String, UUID> m_transmitterOwners = new HashMap<>();

    /** What is kept for one publisher account. */
    private static final class Account
    {
        final List<String> m_deviceKeyRegistrations = new ArrayList<>();
        String m_transmitterId;
        boolean m_sessionActive;
        JsonElement m_runtimeInfo;
        /** Partition id to name to value. */
        final Map<String, Map<String, String>> m_namedValues = new HashMap<>();
        /** Subscription id to the follower as the list call returns it, in invitation order. */
        final Map<String, JsonObject> m_followers = new LinkedHashMap<>();
        /** State a paused subscription had before, by subscription id. */
        final Map<String, Integer> m_pausedFrom = new HashMap<>();
        /** Event type (as ReadEvents names them) to the records posted, in order. */
        final Map<String, JsonArray> m_events = new HashMap<>();
    }

    synchronized Reply answer(Call call)
    {
        if (call.is("GET", "/General/SystemUtcTime"))
        {
            JsonObject time = new JsonObject();
            time.addProperty("DateTime", "/Date(" + System.currentTimeMillis() + ")/");
            time.addProperty("OffsetMinutes", 0);
            return json(time);
        }
        String signedRequest = GSON.fromJson(call.m_body, String.class);
        JsonObject header = header(signedRequest);
        UUID accountId = UUID.fromString(header.get("AccId").getAsString());
        Account account = m_accounts.computeIfAbsent(accountId, id -> new Account());
        JsonObject body = payload(signedRequest, header);
        if (body == null)
        {
            // Only the device-key registration is accepted while its payload stays encrypted. It
            // is stored whole and answered with a fresh random id. An encrypted request to any
            // other path gets 400 InvalidArgument, whereas the service the app calls reads such
            // payloads.
            if (call.m_path.equals("/Publisher/DeviceKeys"))
            {
                account.m_deviceKeyRegistrations.add(signedRequest);
                return json(UUID.randomUUID());
            }
            return error(400, "InvalidArgument");
        }
        return answer(call.m_path, accountId, account, body);
    }

    /** The header of a signed request "header.payload.signature". */
    static JsonObject header(String signedRequest)
    {
        String header = signedRequest.substring(0, signedRequest.indexOf('.'));
        return GSON.fromJson(new String(Base64.getUrlDecoder().decode(header), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The payload of a signed request, unzipped as its header says; null when it is encrypted. */
    static JsonObject payload(String signedRequest, JsonObject header)
    {
        JsonObject encryptionKey = header.getAsJsonObject("EncKey");
        if (encryptionKey != null && !encryptionKey.get("Key").getAsString().isEmpty())
        {
            return null;
        }
        byte[] payload = Base64.getUrlDecoder().decode(signedRequest.split("\\.")[1]);
        if (header.get("IsZip").getAsBoolean())
        {
            payload = gunzip(payload);
        }
        return GSON.fromJson(new String(payload, StandardCharsets.UTF_8), JsonObject.class);
    }

    private Reply answer(String path, UUID accountId, Account account, JsonObject body)
    {
        switch (path)
        {
            // receiver and remote-monitoring session
            case "/Publisher/ReplacePublisherAccountMonitoredReceiver2":
            {
                String transmitterId = body.get("TransmitterId").getAsString();
                UUID owner = m_transmitterOwners.get(transmitterId);
                if (owner != null)
                {
                    return error(500, owner.equals(accountId) ? "SerialNumberAssignedToYou" : "SerialNumberAssignedToSomeoneElse");
                }
                m_transmitterOwners.remove(account.m_transmitterId);
                m_transmitterOwners.put(transmitterId, accountId);
                account.m_transmitterId = transmitterId;
                return json(transmitterId);
            }
            case "/Publisher/StartRemoteMonitoringSession2":
                if (account.m_transmitterId == null)
                {
                    return error(500, "MonitoredReceiverNotAssigned");
                }
                if (!account.m_transmitterId.equals(body.get("TransmitterId").getAsString()))
                {
                    return error(500, "MonitoredReceiverSerialNumberDoesNotMatch");
                }
                if (account.m_sessionActive)
                {
                    return error(500, "MonitoringSessionAlreadyActive");
                }
                account.m_sessionActive = true;
                return ok();
            case "/Publisher/StopRemoteMonitoringSession2":
                if (!account.m_sessionActive)
                {
                    return error(500, "MonitoringSessionNotActive");
                }
                account.m_sessionActive = false;
                return ok();
            case "/Publisher/CheckMonitoredReceiverAssignmentStatus2":
            {
                UUID owner = m_transmitterOwners.get(body.get("TransmitterId").getAsString());
                return json(owner == null ? "NotAssigned" : owner.equals(accountId) ? "AssignedToYou" : "AssignedToSomeoneElse");
            }
            case "/Publisher/IsRemoteMonitoringSessionActive2":
                return json(account.m_sessionActive);
            case "/Publisher/UpdatePublisherAccountRuntimeInfo2":
                account.m_runtimeInfo = body.get("RuntimeInfo");
                return ok();
            // followers
            case "/Publisher/CreateFollowerInvitation2":
            {
                JsonObject invite = body.getAsJsonObject("InviteInfo");
                JsonObject contact = new JsonObject();
                contact.add("Name", body.get("ContactName"));
                contact.add("Email", body.get("EmailAddress"));
                JsonObject follower = new JsonObject();
                follower.addProperty("ContactId", UUID.randomUUID().toString());
                follower.addProperty("SubscriptionId", UUID.randomUUID().toString());
                follower.add("ContactName", body.get("ContactName"));
                follower.add("ContactInfo", contact);
                follower.addProperty("State", 2);
                follower.add("Permissions", invite.get("Permissions"));
                follower.add("AlertSettings", invite.get("AlertSettings"));
                account.m_followers.put(follower.get("SubscriptionId").getAsString(), follower);
                return container(accountId, follower);
            }
            case "/Publisher/ListPublisherAccountSubscriptionsEx2":
                return container(accountId, account.m_followers.values());
            case "/Publisher/ReadContactByName":
                for (JsonObject follower : account.m_followers.values())
                {
                    if (follower.get("ContactName").getAsString().equals(body.get("ContactName").getAsString()))
                    {
                        return json(follower.get("ContactInfo"));
                    }
                }
                return error(500, "ContactIdNotFound");
            case "/Publisher/UpdateContact":
            {
                JsonObject follower = byContact(account, body.get("ContactId").getAsString());
                if (follower == null)
                {
                    return error(500, "ContactIdNotFound");
                }
                follower.add("ContactName", body.get("Name"));
                follower.getAsJsonObject("ContactInfo").add("Name", body.get("Name"));
                follower.getAsJsonObject("ContactInfo").add("Email", body.get("Email"));
                return ok();
            }
            case "/Publisher/UpdateSubscriptionPermissions2":
            {
                JsonObject follower = account.m_followers.get(body.get("SubscriptionId").getAsString());
                if (follower == null)
                {
                    return error(500, "InvalidArgument");
                }
                follower.add("Permissions", body.get("Permissions"));
                return ok();
            }
            case "/General/PauseSubscription2":
            {
                // created (1), invited (2) and active (6) subscriptions pause (7), and resume to
                // the state they had
                String subscriptionId = body.get("SubscriptionId").getAsString();
                JsonObject follower = account.m_followers.get(subscriptionId);
                int state = follower == null ? 0 : follower.get("State").getAsInt();
                if (state != 1 && state != 2 && state != 6)
                {
                    return error(500, "SubscriptionNotPausableState");
                }
                account.m_pausedFrom.put(subscriptionId, state);
                follower.addProperty("State", 7);
                return ok();
            }
            case "/General/ResumeSubscription2":
            {
                String subscriptionId = body.get("SubscriptionId").getAsString();
                JsonObject follower = account.m_followers.get(subscriptionId);
                if (follower == null || follower.get("State").getAsInt() != 7)
                {
                    return error(500, "SubscriptionNotPaused");
                }
                follower.addProperty("State", account.m_pausedFrom.remove(subscriptionId));
                return ok();
            }
            case "/Publisher/DeleteContact2":
            {
                JsonObject follower = byContact(account, body.get("ContactId").getAsString());
                if (follower == null)
                {
                    return error(500, "ContactAlreadyDeleted");
                }
                account.m_followers.remove(follower.get("SubscriptionId").getAsString());
                return ok();
            }
            // named values
            case "/General/CreateNamedValue2":
            case "/General/UpdateNamedValue2":
            {
                // a value is created once, and updated only once it exists
                Map<String, String> values = partition(account, body);
                String name = body.get("Name").getAsString();
                boolean update = path.endsWith("UpdateNamedValue2");
                if (values.containsKey(name) != update)
                {
                    return error(500, update ? "NamedValueUpdateFailed" : "NamedValueCreateFailed");
                }
                values.put(name, body.get("Value").getAsString());
                return ok();
            }
            case "/General/ReadNamedValue2":
            {
                String value = partition(account, body).get(body.get("Name").getAsString());
                return value == null ? error(500, "NamedValueReadFailed") : json(value);
            }
            case "/General/ListValueNames2":
                return container(accountId, partition(account, body).keySet());
            case "/General/DeleteAllNamedValues2":
            {
                Map<String, String> removed = account.m_namedValues.remove(body.get("PartitionId").getAsString());
                return json(removed == null ? 0 : removed.size());
            }
            // real-time events
            case "/Publisher/PostEvents":
                for (Map.Entry<String, JsonElement> list : body.getAsJsonObject("Events").entrySet())
                {
                    // the post names motion records TxMotionRecord, the reads MotionDataRecord
                    String type = list.getKey().equals("TxMotionRecord") ? "MotionDataRecord" : list.getKey();
                    account.m_events.computeIfAbsent(type, t -> new JsonArray()).addAll(list.getValue().getAsJsonArray());
                }
                return ok();
            case "/Publisher/ReadEvents":
            {
                JsonObject events = new JsonObject();
                for (Map.Entry<String, JsonElement> since : body.getAsJsonObject("LastSyncTimestamps").entrySet())
                {
                    JsonArray records = new JsonArray();
                    OffsetDateTime from = OffsetDateTime.parse(since.getValue().getAsString());
                    for (JsonElement record : events(account, since.getKey()))
                    {
                        OffsetDateTime time = timeOf(record);
                        if (time == null || !time.isBefore(from))
                        {
                            records.add(record);
                        }
                    }
                    events.add(since.getKey(), records);
                }
                return container(accountId, events);
            }
            case "/Publisher/ReadLastEventPosted":
            case "/Publisher/Timestamps":
            {
                // the last record of each type asked for, or its time as text in a JSON string
                JsonObject last = new JsonObject();
                for (String type : body.get("EventTypes").getAsString().split(", "))
                {
                    JsonArray records = events(account, type);
                    if (records.size() > 0)
                    {
                        JsonElement record = records.get(records.size() - 1);
                        OffsetDateTime time = timeOf(record);
                        if (!path.endsWith("Timestamps"))
                        {
                            last.add(type, record);
                        }
                        else if (time != null)
                        {
                            last.addProperty(type, time.toString());
                        }
                    }
                }
                return path.endsWith("Timestamps") ? json(GSON.toJson(last)) : container(accountId, last);
            }
            case "/Publisher/ReadPublisherLatestGlucoseValues2":
            {
                // newest first, at most MaxCount from the last Minutes, in the ServerEGV form
                List<String> arrows = Arrays.asList("None", "DoubleUp", "SingleUp", "FortyFiveUp", "Flat", "FortyFiveDown", "SingleDown", "DoubleDown");
                OffsetDateTime from = OffsetDateTime.now().minusMinutes(body.get("Minutes").getAsInt());
                JsonArray values = new JsonArray();
                JsonArray glucose = events(account, "Glucose");
                for (int i = glucose.size() - 1; i >= 0 && values.size() < body.get("MaxCount").getAsInt(); i--)
                {
                    JsonObject record = glucose.get(i).getAsJsonObject();
                    OffsetDateTime time = timeOf(record);
                    if (time == null || time.isBefore(from))
                    {
                        break;
                    }
                    JsonObject value = new JsonObject();
                    value.add("Value", record.get("Value"));
                    value.addProperty("Trend", Math.max(0, arrows.indexOf(record.has("TrendArrow") ? record.get("TrendArrow").getAsString() : "")));
                    long millis = time.toInstant().toEpochMilli();
                    value.addProperty("ST", "/Date(" + millis + ")/");
                    value.addProperty("DT", "/Date(" + (millis + time.getOffset().getTotalSeconds() * 1000L) + ")/");
                    values.add(value);
                }
                return container(accountId, values);
            }
            default:
                return ReplacementServer.notFound();
        }
    }

    private static JsonArray events(Account account, String type)
    {
        return account.m_events.getOrDefault(type, new JsonArray());
    }

    /** The record's own time stamp (Timestamp, or TimeStamp in motion records), or null. */
    private static OffsetDateTime timeOf(JsonElement record)
    {
        JsonObject fields = record.getAsJsonObject();
        JsonElement time = fields.has("Timestamp") ? fields.get("Timestamp") : fields.get("TimeStamp");
        return time == null || time.isJsonNull() ? null : OffsetDateTime.parse(time.getAsString());
    }

    private static JsonObject byContact(Account account, String contactId)
    {
        for (JsonObject follower : account.m_followers.values())
        {
            if (follower.get("ContactId").getAsString().equals(contactId))
            {
                return follower;
            }
        }
        return null;
    }

    private static Map<String, String> partition(Account account, JsonObject body)
    {
        return account.m_namedValues.computeIfAbsent(body.get("PartitionId").getAsString(), id -> new LinkedHashMap<>());
    }

    /** The reply form ShareResponseContainer reads: Content, IsZip and Hmac keyed with the account id. */
    private static Reply container(UUID accountId, Object value)
    {
        String content = GSON.toJson(value);
        boolean zip = content.length() > ZIP_THRESHOLD;
        if (zip)
        {
            content = Base64.getEncoder().encodeToString(gzip(content.getBytes(StandardCharsets.UTF_8)));
        }
        JsonObject container = new JsonObject();
        container.addProperty("Content", content);
        container.addProperty("Hmac", hmac(content, accountId.toString()));
        container.addProperty("IsZip", zip);
        return json(container);
    }

    /** The first half of HMAC-SHA256, base64: the form the app's Share and bulk-data HMACs take. */
    static String hmac(String data, String key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] full = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] half = new byte[full.length / 2];
            System.arraycopy(full, 0, half, 0, half.length);
            return Base64.getEncoder().encodeToString(half);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static byte[] gunzip(byte[] bytes)
    {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes)))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Not gzip", e);
        }
    }

    private static byte[] gzip(byte[] bytes)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out))
        {
            zip.write(bytes);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
