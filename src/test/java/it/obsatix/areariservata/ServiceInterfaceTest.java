/*
 * Tests ServiceInterface's 401 handling against the stub server: log in with token, make the stub
 * refuse access tokens, then call user. When the refused token is seen once, the call must be
 * refreshed and repeated to success, with the new access token saved and the refresh token kept.
 * When every access token keeps being refused, the repeated call's 401 must reach the callback as
 * a failure rather than start another refresh.
 */
package it.obsatix.areariservata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.datamove.differenziatisdk.network.Recorder;
import it.datamove.obsatix.AppDriver;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.UserResponse;
import stubserver.StubServer;

/** The reserved area's 401 refresh-and-retry, through ServiceInterface against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInterfaceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStub() {
        StubServer.start();
        // The key is set before each test rather than once, so no test depends on another having
        // run first.
        ServiceInterface.setApiKey("stub-api-key");
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRepeated() {
        Recorder<TokenResponse> login = new Recorder<>();
        ServiceInterface.token(context, "mario.rossi", "Password1", null, login);
        assertEquals("success", login.await().call());
        TokenResponse session = login.data;

        StubServer.expireAccessTokens();
        Recorder<UserResponse> user = new Recorder<>();
        ServiceInterface.user(context, session, user);
        assertEquals("success", user.await().call());
        assertEquals("mario.rossi", user.data.getUsername());

        // The stored session is read back to show that the refresh was saved: its access token
        // differs from the login's, while its refresh token is unchanged.
        TokenResponse stored = SessionManager.readSession(context);
        assertNotEquals(session.getAccessToken(), stored.getAccessToken());
        assertEquals(session.getRefreshToken(), stored.getRefreshToken());
    }

    @Test
    public void a401ToTheRepeatedCallIsReportedNotRefreshedAgain() throws InterruptedException {
        Recorder<TokenResponse> login = new Recorder<>();
        ServiceInterface.token(context, "mario.rossi", "Password1", null, login);
        assertEquals("success", login.await().call());

        // The server refuses every access token, even a fresh one, while refreshes still succeed:
        // each answer finds the tokens expired.
        StubServer.expireAccessTokens();
        Recorder<UserResponse> user = new Recorder<>();
        ServiceInterface.user(context, login.data, user);
        // Up to six rounds run while the recorder holds no call. Each round waits, for at most 20
        // seconds, until the main looper has work queued, which means an answer came back. It then
        // expires the tokens again, so that a token a refresh just issued is refused too, and
        // idles so the answer is handled.
        for (int i = 0; i < 6 && user.calls.isEmpty(); i++) {
            long end = System.currentTimeMillis() + 20000;
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                assertTrue("timed out waiting for an answer", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            StubServer.expireAccessTokens();
            AppDriver.idle();
        }
        assertEquals("failure", user.await().call());
        assertEquals(401, user.code);
    }
}
