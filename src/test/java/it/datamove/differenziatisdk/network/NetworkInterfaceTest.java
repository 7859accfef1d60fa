/*
 * Checks how NetworkInterface turns HTTP outcomes into callbacks, using a com.sun HttpServer
 * started on a loopback port inside the test. Each test starts a fresh server, sends one request
 * through NetworkInterface to a Recorder, and Recorder.await() waits for exactly one callback on
 * the main thread before the asserts. A 304 must give notModified, a 401 must give failure
 * carrying that status and the body, and a refused connection must give failure with a non-empty
 * message and a code other than 401 or -2.
 */
package it.datamove.differenziatisdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** NetworkInterface's status-to-callback rules against a plain HTTP server in the test. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInterfaceTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base, so runs never
        // clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/same", x -> answer(x, 304, null));
        server.createContext("/denied", x -> answer(x, 401, "{\"Message\":\"Token scaduto\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange x, int status, String body) throws java.io.IOException {
        // The request body is read in full before answering, so a POST's body is not left unread
        // on the exchange.
        x.getRequestBody().readAllBytes();
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        // HttpServer takes -1 as no body, so the 304 answer is sent with no content at all.
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void notModifiedGivesNotModified() {
        Recorder<String> r = new Recorder<>();
        NetworkInterface.doGETRequest(RuntimeEnvironment.getApplication(), base + "/same", null, r);
        assertEquals("notModified", r.await().call());
    }

    @Test
    public void errorStatusGivesFailureWithStatusAndBody() {
        Recorder<String> r = new Recorder<>();
        NetworkInterface.doPOSTRequest(RuntimeEnvironment.getApplication(), base + "/denied", null, java.util.Collections.singletonMap("a", "b"), r);
        r.await();
        assertEquals("failure", r.call());
        assertEquals(401, r.code);
        assertEquals("{\"Message\":\"Token scaduto\"}", r.message);
    }

    @Test
    public void noServerGivesFailureThatIsNeitherRefreshNorExpiredSession() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a loopback port with nothing
        // listening, so the request is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Recorder<String> r = new Recorder<>();
        NetworkInterface.doGETRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + closedPort + "/ok", null, r);
        r.await();
        assertEquals("failure", r.call());
        assertNotEquals(401, r.code);
        assertNotEquals(-2, r.code);
        assertFalse(r.message == null || r.message.trim().isEmpty());
    }
}
