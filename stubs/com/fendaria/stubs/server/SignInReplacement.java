// A replacement for the app's sign-in (OAuth/UAM) service, for runs on this machine: a plain
// stand-in served by ReplacementServer. See stubs/README.md.
package com.fendaria.stubs.server;

import static com.fendaria.stubs.server.ReplacementServer.GSON;
import static com.fendaria.stubs.server.ReplacementServer.error;
import static com.fendaria.stubs.server.ReplacementServer.form;
import static com.fendaria.stubs.server.ReplacementServer.json;

import com.fendaria.stubs.server.ReplacementServer.Call;
import com.fendaria.stubs.server.ReplacementServer.Reply;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The token endpoint's password, authorization_code and refresh_token grants, the authorize page
 * that hands out the codes, and the UAM account call. An account is made by the first sign-in
 * with its user name and keeps the password, e-mail, display name, country and data-consent
 * status sent then; only tokens and codes this instance issued are accepted.
 */
public final class SignInReplacement
{
    private static final int LIFETIME_SECONDS = 3600;

    private final Map<String, Account> m_accounts = new HashMap<>();
    private final Map<String, Account> m_accessTokens = new HashMap<>();
    private final Map<String, Account> m_refreshTokens = new HashMap<>();
    /** Authorization code to the account and the redirect URI it was issued for. */
    private final Map<String, Object[]> m_codes = new HashMap<>();

    /** What the service keeps of one user. */
    static final class Account
    {
        final UUID m_id = UUID.randomUUID();
        final String m_userName;
        final String m_password;
        final String m_email;
        final String m_displayName;
        final String m_country;
        final String m_consent;

        Account(Map<String, String> form)
        {
            m_userName = form.get("username");
            m_password = form.get("password");
            m_email = form.getOrDefault("email", m_userName);
            m_displayName = form.getOrDefault("displayName", m_userName);
            m_country = form.get("country");
            m_consent = form.getOrDefault("consent", "0");
        }
    }

    /** identity/connect: the authorize page and the token endpoint. */
    synchronized Reply answerToken(Call call)
    {
        if (call.is("GET", "/authorize"))
        {
            return page(call.m_query, "");
        }
        Map<String, String> form = form(call.m_body);
        if (call.is("POST", "/authorize"))
        {
            Account account = signIn(form);
            if (account == null)
            {
                return page(form, "Wrong password.");
            }
            String code = UUID.randomUUID().toString();
            m_codes.put(code, new Object[] {account, form.get("redirect_uri")});
            Map<String, String> tokens = tokens(account, null);
            Reply redirect = new Reply(302, null, null);
            redirect.m_headers.put("Location", Collections.singletonList(form.get("redirect_uri")
                    + "#code=" + code + "&id_token=" + tokens.get("id_token") + "&access_token=" + tokens.get("access_token")
                    + "&token_type=Bearer&expires_in=" + LIFETIME_SECONDS));
            return redirect;
        }
        if (!call.is("POST", "/token"))
        {
            return ReplacementServer.notFound();
        }
        String grant = String.valueOf(form.get("grant_type"));
        switch (grant)
        {
            case "password":
            {
                Account account = signIn(form);
                return account == null ? invalidGrant() : json(tokens(account, null));
            }
            case "authorization_code":
            {
                Object[] issued = m_codes.remove(form.get("code"));
                if (issued == null || !String.valueOf(issued[1]).equals(form.get("redirect_uri")))
                {
                    return invalidGrant();
                }
                String refreshToken = UUID.randomUUID().toString();
                m_refreshTokens.put(refreshToken, (Account) issued[0]);
                return json(tokens((Account) issued[0], refreshToken));
            }
            case "refresh_token":
            {
                Account account = m_refreshTokens.get(form.get("refresh_token"));
                return account == null ? invalidGrant() : json(tokens(account, form.get("refresh_token")));
            }
            default:
                return oauthError("unsupported_grant_type");
        }
    }

    /** UAMApi/user/{id}: the account the JWT-authorized token belongs to. */
    synchronized Reply answerAccount(Call call)
    {
        Account account = account(call.header("Authorization"));
        if (account == null || !call.m_path.equals("/" + account.m_id))
        {
            return error(401, "Security");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", account.m_id.toString());
        info.addProperty("loginId", account.m_userName);
        info.addProperty("displayName", account.m_displayName);
        info.addProperty("email", account.m_email);
        info.addProperty("country", account.m_country);
        info.addProperty("isActive", true);
        return json(info);
    }

    /** The account an access token was issued to ("JWT " or "Bearer " before it allowed), or null. */
    synchronized Account account(String authorization)
    {
        if (authorization == null)
        {
            return null;
        }
        // Only the exact prefixes "JWT " and "Bearer " are stripped, so a lower-case "bearer "
        // leaves the token unmatched and gives null, while HTTP compares authentication scheme
        // names without regard to case. The exp claim is never checked here, so a token is
        // accepted past its expires_in for as long as this instance runs.
        return m_accessTokens.get(authorization.replaceFirst("^(JWT|Bearer) ", ""));
    }

    private Account signIn(Map<String, String> form)
    {
        String userName = form.get("username");
        if (userName == null || userName.isEmpty())
        {
            return null;
        }
        Account account = m_accounts.computeIfAbsent(userName, name -> new Account(form));
        return account.m_password.equals(form.get("password")) ? account : null;
    }

    /** A token reply; the access and id tokens carry the account id as "sub" in a base64 JSON part. */
    private Map<String, String> tokens(Account account, String refreshToken)
    {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", account.m_id.toString());
        claims.addProperty("cnst", account.m_consent);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + LIFETIME_SECONDS);
        claims.addProperty("jti", UUID.randomUUID().toString());
        String accessToken = jwt(claims);
        m_accessTokens.put(accessToken, account);
        claims.addProperty("email", account.m_email);
        Map<String, String> tokens = new HashMap<>();
        tokens.put("access_token", accessToken);
        tokens.put("id_token", jwt(claims));
        tokens.put("token_type", "Bearer");
        tokens.put("expires_in", Integer.toString(LIFETIME_SECONDS));
        if (refreshToken != null)
        {
            tokens.put("refresh_token", refreshToken);
        }
        return tokens;
    }

    /**
     * Each part is standard base64 with padding, whereas a JWT uses base64url without padding. The
     * third part is random hex, whereas an unsecured JWT with alg none has an empty signature
     * part.
     */
    private static String jwt(JsonObject claims)
    {
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + "."
                + UUID.randomUUID().toString().replace("-", "");
    }

    private static Reply invalidGrant()
    {
        return oauthError("invalid_grant");
    }

    private static Reply oauthError(String error)
    {
        return new Reply(400, "{\"error\":\"" + error + "\"}", "application/json");
    }

    private static Reply page(Map<String, String> query, String message)
    {
        StringBuilder html = new StringBuilder("<html><body><p>" + message + "</p><form method=\"post\">");
        for (String name : new String[] {"client_id", "redirect_uri", "nonce"})
        {
            html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(query.getOrDefault(name, "")).append("\"/>");
        }
        html.append("User name <input name=\"username\"/> Password <input name=\"password\" type=\"password\"/>")
                .append(" <input type=\"submit\" value=\"Sign in\"/></form></body></html>");
        return new Reply(200, html.toString(), "text/html; charset=utf-8");
    }
}
