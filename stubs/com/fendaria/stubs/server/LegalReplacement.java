// A replacement for the app's legal web service (agreement acceptance and the legal strings), for
// runs on this machine, served by ReplacementServer. See stubs/README.md.
package com.fendaria.stubs.server;

import static com.fendaria.stubs.server.ReplacementServer.GSON;
import static com.fendaria.stubs.server.ReplacementServer.json;
import static com.fendaria.stubs.server.ReplacementServer.ok;

import com.fendaria.stubs.server.ReplacementServer.Call;
import com.fendaria.stubs.server.ReplacementServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * AcceptanceStatus and AutoAccept, for the account an access token of the sign-in replacement
 * belongs to (sent bare in the Authorization header): the agreements count as accepted for a
 * country and app number once an acceptance for them was posted. Resources answers the requested
 * keys of a dictionary from legal-strings.json, in the language asked for or English.
 */
final class LegalReplacement
{
    private final SignInReplacement m_signIn;
    private final Map<UUID, List<JsonObject>> m_acceptances = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> m_strings;

    @SuppressWarnings("unchecked")
    LegalReplacement(SignInReplacement signIn)
    {
        m_signIn = signIn;
        m_strings = ReplacementServer.data("legal-strings.json", Map.class);
    }

    synchronized Reply answer(Call call)
    {
        if (call.is("POST", "/General/Resources"))
        {
            Map<String, Map<String, String>> dictionary = m_strings.getOrDefault(call.m_query.get("dictionaryName"), new HashMap<>());
            String language = String.valueOf(call.m_query.get("languageCode")).split("[-_]")[0];
            Map<String, String> strings = dictionary.getOrDefault(language, dictionary.get("en"));
            JsonArray reply = new JsonArray();
            for (JsonElement key : GSON.fromJson(call.m_body, JsonArray.class))
            {
                if (strings != null && strings.containsKey(key.getAsString()))
                {
                    JsonObject string = new JsonObject();
                    string.add("Key", key);
                    string.addProperty("Value", strings.get(key.getAsString()));
                    reply.add(string);
                }
            }
            return json(reply);
        }
        SignInReplacement.Account account = m_signIn.account(call.header("Authorization"));
        if (account == null)
        {
            return new Reply(401, "{\"Code\":\"Unauthorized\",\"Message\":\"No valid access token.\"}", "application/json");
        }
        List<JsonObject> accepted = m_acceptances.computeIfAbsent(account.m_id, id -> new ArrayList<>());
        if (call.is("POST", "/Legal/UserAgreements/AutoAccept"))
        {
            accepted.add(GSON.fromJson(call.m_body, JsonObject.class));
            return ok();
        }
        if (call.is("GET", "/Legal/AcceptanceStatus"))
        {
            boolean all = false;
            for (JsonObject acceptance : accepted)
            {
                all |= acceptance.get("CountryCode").getAsString().equalsIgnoreCase(call.m_query.get("countryCode"))
                        && acceptance.get("AppNumber").getAsString().equals(call.m_query.get("appNumber"));
            }
            JsonObject status = new JsonObject();
            status.addProperty("AllAccepted", all);
            return json(status);
        }
        return ReplacementServer.notFound();
    }
}
