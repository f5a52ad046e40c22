// A replacement for the app's app-compatibility web service, for runs on this machine, served by
// ReplacementServer. See stubs/README.md.
package com.fendaria.stubs.server;

import static com.fendaria.stubs.server.ReplacementServer.GSON;
import static com.fendaria.stubs.server.ReplacementServer.json;

import com.fendaria.stubs.server.ReplacementServer.Call;
import com.fendaria.stubs.server.ReplacementServer.Reply;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * CheckValidity computes the validity of the app name, version and phone that the request's
 * AppRuntimeInfo carries against the lists of supported and unsupported versions kept as data in
 * app-compat.json; GetMessage returns that data's message for an id, in the culture asked for or
 * its language, else English.
 */
final class AppCompatReplacement
{
    private static final String NO_MESSAGE = "00000000-0000-0000-0000-000000000000";

    /** The shape of app-compat.json. */
    private static final class Data
    {
        List<Map<String, String>> Supported;
        List<Map<String, String>> Unsupported;
        String UnlistedMessageId;
        Map<String, Map<String, JsonObject>> Messages;
    }

    private final Data m_data = ReplacementServer.data("app-compat.json", Data.class);

    Reply answer(Call call)
    {
        if (call.is("POST", "/CheckValidity"))
        {
            @SuppressWarnings("unchecked")
            Map<String, String> app = GSON.fromJson(call.m_body, Map.class);
            JsonObject result = new JsonObject();
            Map<String, String> refused = find(m_data.Unsupported, app);
            if (refused != null)
            {
                result.addProperty("Validity", "InvalidUnsupportedEnvironment");
                result.addProperty("MessageId", refused.get("MessageId"));
            }
            else if (find(m_data.Supported, app) != null)
            {
                result.addProperty("Validity", "ValidEnvironment");
                result.addProperty("MessageId", NO_MESSAGE);
            }
            else
            {
                result.addProperty("Validity", "UnsupportedEnvironment");
                result.addProperty("MessageId", m_data.UnlistedMessageId);
            }
            return json(result);
        }
        if (call.is("POST", "/GetMessage"))
        {
            Map<String, JsonObject> cultures = m_data.Messages.get(String.valueOf(call.m_query.get("messageId")));
            if (cultures == null)
            {
                return ReplacementServer.notFound();
            }
            String culture = String.valueOf(call.m_query.get("culture"));
            for (String candidate : new String[] {culture, culture.split("[-_]")[0], "en"})
            {
                JsonObject message = cultures.get(candidate);
                if (message != null)
                {
                    JsonObject reply = message.deepCopy();
                    reply.addProperty("Culture", candidate);
                    return json(reply);
                }
            }
        }
        return ReplacementServer.notFound();
    }

    /** The first entry whose every field matches the app's (versions by leading dotted parts). */
    private static Map<String, String> find(List<Map<String, String>> entries, Map<String, String> app)
    {
        for (Map<String, String> entry : entries)
        {
            boolean matches = true;
            for (Map.Entry<String, String> field : entry.entrySet())
            {
                String value = app.get(field.getKey());
                if (field.getKey().equals("MessageId"))
                {
                    continue;
                }
                matches &= value != null && (field.getKey().endsWith("Version")
                        ? (value + ".").startsWith(field.getValue() + ".") : value.equalsIgnoreCase(field.getValue()));
            }
            if (matches)
            {
                return entry;
            }
        }
        return null;
    }
}
