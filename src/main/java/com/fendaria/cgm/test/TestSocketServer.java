/*
 * Serves test commands over TCP, one client and one request line at a time. run loops forever: it
 * binds a new ServerSocket on the port, accepts one client, handles it, and closes both before
 * binding again. Each connection reads a single JSON line, parses it as a TestRequest, dispatches
 * it through the service's test dispatcher, and writes the TestResponse back as one JSON line
 * while a partial wake lock is held. closeServerSocket closes the listening socket, which makes a
 * pending accept throw IOException.
 */
package com.fendaria.cgm.test;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.test.api.TestRequest;
import com.fendaria.cgm.test.api.TestResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

final class TestSocketServer implements Runnable {
    private final int port;
    private ServerSocket serverSocket;
    private boolean running;
    private TestService service;

    protected TestSocketServer(TestService service, int port) {
        this.service = service;
        this.running = false;
        this.port = port;
    }

    private void handleConnection(Socket clientSocket) {
        // Autoflush is on, so println sends the response at once; closing the writer also closes
        // the socket's output stream.
        try (PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true)) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    clientSocket.getInputStream(), StandardCharsets.UTF_8))) {

                // The service doubles as the Context used to fetch the power manager.
                PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

                //noinspection ConstantConditions
                PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TestService");

                // Only a single request line is handled per connection
                String line = in.readLine();
                // readLine returns null when the client closes without sending a line; then no
                // wake lock is taken and nothing is written.
                if (line != null) {

                    long startTimeInSleep = SystemClock.elapsedRealtime();
                    // The lock times out after one minute (60000 ms), so it is released even if
                    // processing runs longer.
                    wakelock.acquire(TimeUnit.MINUTES.toMillis(1));
                    try {

                        String response = processRequest(line);
                        Log2.info("TestSocket", "Response: " + response);
                        out.println(response);

                    } finally {
                        // Elapsed realtime counts deep sleep too, so this measures the whole
                        // processing span.
                        long sleepTimeMs = SystemClock.elapsedRealtime() - startTimeInSleep;
                        Log2.info("Test", "Class:TestService, Time spent in sleep(ms): " + sleepTimeMs);

                        // The timeout may already have released the lock, and releasing an unheld
                        // wake lock throws, hence the check.
                        if (wakelock.isHeld())
                            wakelock.release();
                    }
                }
            }
        } catch (IOException e) {
            Log2.e("TestSocket", e.getMessage(), e);
        }
    }

    private String processRequest(String line) {
        try {
            Log2.debug("TestSocket", "Request: " + line);
            // Gson returns null for empty input, which gives the first error below.
            TestRequest testRequest = GsonFactory.get().fromJson(line, TestRequest.class);
            if (testRequest == null) {
                throw new IllegalArgumentException("Command not found. Try rebuilding CGM application!");
            } else if (testRequest.getRequest() == null) {
                throw new IllegalArgumentException("Missing field: command.getRequest");
            } else if (testRequest.getPayload() == null) {
                throw new IllegalArgumentException("Missing field: command.getPayload");
            } else {
                TestResponse response = service.getTestDispatcher().dispatch(testRequest);
                return GsonFactory.get().toJson(response);
            }
        } catch (CgmTestException e) {
            // CgmTestException is not turned into a reply; handleConnection catches only
            // IOException, so it leaves run and ends the loop.
            throw e;
        } catch (Throwable throwable) {
            // All other failures, including the missing-field errors above, become a failure
            // TestResponse, so the client still gets one JSON line.
            TestResponse response = TestResponse.failure("Failed to process test command: " + throwable.getMessage(), throwable);
            return GsonFactory.get().toJson(response);
        }
    }

    protected final void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // nothing to do if closing fails
        }
    }

    @Override
    public final void run() {
        while (true) {
            Log2.info("TestSocket", "Waiting on port: " + port);
            // A fresh socket is bound each time through the loop and closed after its single
            // client.
            try (ServerSocket serverSocket1 = new ServerSocket(port)) {
                this.serverSocket = serverSocket1;
                try (Socket client = serverSocket1.accept()) {
                    Log2.info("TestSocket", "Test socket opened: " +
                            client.getLocalAddress().getHostAddress() + ":" + port);
                    handleConnection(client);
                }
                this.serverSocket = null;
            } catch (IOException e) {
                // Bind and accept failures are logged, and the loop immediately tries to bind
                // again.
                Log2.e("TestSocket", e.getMessage(), e);
            }
        }
    }
}
