// A replacement for the app's FAQ page (the website's FAQ list), for runs on this machine, served by
// ReplacementServer. See stubs/README.md.
package com.fendaria.stubs.server;

import static com.fendaria.stubs.server.ReplacementServer.json;

import com.fendaria.stubs.server.ReplacementServer.Call;
import com.fendaria.stubs.server.ReplacementServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The FAQ list as {"items": [{Title, WebViewUrl}]}, from faq.json, in the language of the page's
 * lc parameter or English.
 */
final class FaqReplacement
{
    private final JsonObject m_items = ReplacementServer.data("faq.json", JsonObject.class);

    Reply answer(Call call)
    {
        if (!call.m_method.equals("GET"))
        {
            return ReplacementServer.notFound();
        }
        String language = String.valueOf(call.m_query.get("lc")).split("[-_/]")[0];
        JsonArray items = m_items.has(language) ? m_items.getAsJsonArray(language) : m_items.getAsJsonArray("en");
        JsonObject page = new JsonObject();
        page.add("items", items);
        return json(page);
    }
}
