// A replacement for the app's web services (Share, bulk data, app compatibility, legal, FAQ) and its
// sign-in service, for runs on this machine: one HTTPS server on 127.0.0.1 that the tests and the start
// command start. The app's URLs stay; the run points their hosts here. See stubs/README.md.
package com.fendaria.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1, port 443 (system property stubs.server.port), for every host the
 * app's URLs name: the run resolves those hosts to this machine (jdk.net.hosts.file) and trusts the
 * certificate build/stub-server-cert.sh made (javax.net.ssl.trustStore). Requests go by path to
 * the replacement of each service family, which keeps what it is sent while the server runs.
 */
public final class ReplacementServer
{
    static final Gson GSON = new Gson();
    private static final String PASSWORD = "stubs-server";

    private final HttpsServer m_server;
    private final ExecutorService m_executor;
    private final SignInReplacement m_signIn = new SignInReplacement();
    private final ShareReplacement m_share = new ShareReplacement();
    private final BulkDataReplacement m_bulkData = new BulkDataReplacement();

    private ReplacementServer(HttpsServer server)
    {
        m_server = server;
        m_executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "ReplacementServer");
            thread.setDaemon(true);
            return thread;
        });
        AppCompatReplacement appCompat = new AppCompatReplacement();
        LegalReplacement legal = new LegalReplacement(m_signIn);
        FaqReplacement faq = new FaqReplacement();
        route("/ShareWebServices/Services", m_share::answer);
        route("/ShareDataPostWebServices/Services", m_bulkData::answer);
        route("/AppCompatibilityWebServices/Services", appCompat::answer);
        route("/legalwebservices/Services", legal::answer);
        route("/identity/connect", m_signIn::answerToken);
        route("/UAMApi/user", m_signIn::answerAccount);
        route("/links/g6/android/faq", faq::answer);
        m_server.setExecutor(m_executor);
    }

    /**
     * Binds 127.0.0.1 and starts serving with the key in the keystore named by the system
     * property stubs.server.keystore (default target/stub-server/server.p12).
     */
    public static ReplacementServer start() throws IOException
    {
        int port = Integer.getInteger("stubs.server.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(
                System.getProperty("stubs.server.keystore", "target/stub-server/server.p12"))));
        ReplacementServer replacement = new ReplacementServer(server);
        server.start();
        return replacement;
    }

    /** Closes the port at once; what was kept goes with this instance. */
    public void stop()
    {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    public SignInReplacement signIn()
    {
        return m_signIn;
    }

    public BulkDataReplacement bulkData()
    {
        return m_bulkData;
    }

    /** Serves alone, outside a Robolectric run, until the process ends. */
    public static void main(String[] args) throws IOException
    {
        start();
        System.out.println("Replacement web services listening on 127.0.0.1:" + Integer.getInteger("stubs.server.port", 443));
    }

    private static SSLContext sslContext(String keystore) throws IOException
    {
        try (InputStream in = new FileInputStream(keystore))
        {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            // the first TLS provider: under Robolectric that is Conscrypt, beside which the JDK's
            // own server side fails to start
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("Cannot load the server key from " + keystore, e);
        }
    }

    private void route(String prefix, Service service)
    {
        m_server.createContext(prefix, exchange -> {
            Reply reply;
            try
            {
                Call call = new Call(exchange, exchange.getRequestURI().getRawPath().substring(prefix.length()));
                reply = service.answer(call);
            }
            catch (Exception e)
            {
                reply = error(500, "UnknownException");
            }
            send(exchange, reply);
        });
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException
    {
        exchange.getResponseHeaders().putAll(reply.m_headers);
        byte[] body = reply.m_body == null ? new byte[0] : reply.m_body.getBytes(StandardCharsets.UTF_8);
        if (reply.m_body != null)
        {
            exchange.getResponseHeaders().set("Content-Type", reply.m_contentType);
        }
        exchange.sendResponseHeaders(reply.m_status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    // ---- what the families share ------------------------------------------------------------

    /** One service family: answers a request under its path prefix. */
    interface Service
    {
        Reply answer(Call call) throws Exception;
    }

    /** A request: method, path below the family's prefix, query, headers and body text. */
    static final class Call
    {
        final String m_method;
        final String m_path;
        final Map<String, String> m_query;
        final String m_body;
        private final HttpExchange m_exchange;

        Call(HttpExchange exchange, String path) throws IOException
        {
            m_exchange = exchange;
            m_method = exchange.getRequestMethod();
            m_path = path;
            m_query = form(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody())
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    bytes.write(buffer, 0, n);
                }
                m_body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        String header(String name)
        {
            return m_exchange.getRequestHeaders().getFirst(name);
        }

        boolean is(String method, String path)
        {
            return m_method.equalsIgnoreCase(method) && m_path.equals(path);
        }
    }

    /** A response: status, body text (none for null) and extra headers. */
    static final class Reply
    {
        final int m_status;
        final String m_body;
        final String m_contentType;
        final Map<String, List<String>> m_headers = new HashMap<>();

        Reply(int status, String body, String contentType)
        {
            m_status = status;
            m_body = body;
            m_contentType = contentType;
        }
    }

    /** 200 with the value as JSON. */
    static Reply json(Object value)
    {
        return new Reply(200, GSON.toJson(value), "application/json; charset=utf-8");
    }

    /** 200 without a body, what the clients' Void calls expect. */
    static Reply ok()
    {
        return new Reply(200, null, null);
    }

    /** An error body {"Code": code}, the form the app's error parsers read. */
    static Reply error(int status, String code)
    {
        JsonObject body = new JsonObject();
        body.addProperty("Code", code);
        return new Reply(status, GSON.toJson(body), "application/json; charset=utf-8");
    }

    static Reply notFound()
    {
        return error(404, "NotFound");
    }

    /** Parses name=value&... (a query or a form body), decoding each part. */
    static Map<String, String> form(String text)
    {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty())
        {
            return values;
        }
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            return text;
        }
    }

    /** Reads a JSON data file kept beside these classes. */
    static <T> T data(String name, Class<T> type)
    {
        try (InputStream in = ReplacementServer.class.getResourceAsStream(name))
        {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }
}
