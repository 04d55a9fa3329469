/*
 * Feeds success bodies, failure bodies and Volley errors straight into SessionClient and
 * LoginClient, without a network. It checks the status code and message each client passes to its
 * listener, and what ErrorReporter logs. Singletons are reset first, so each test gets a new
 * client whose listener field the test sets directly.
 */
package auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import callbacks.RequestListener;
import config.AppConfig;
import network.RequestQueueProvider;
import reporting.ErrorReporter;

// what each client tells its listener, and the error reporter, when a sign-in fails
@RunWith(RobolectricTestRunner.class)
public class ClientFailuresTest {
    private String[] told;
    /**
     * Only the latest callback is kept; told stays null until a client reports something.
     */
    private final RequestListener recorder = (statusCode, status) -> told = new String[] {statusCode, status};

    @Before
    public void setUp() {
        SessionClient.instance = null;
        LoginClient.instance = null;
        RequestQueueProvider.instance = null;
    }

    @Test
    public void sessionClientTellsEachFailure() {
        SessionClient client = SessionClient.getInstance(RuntimeEnvironment.getApplication());
        client.listener = recorder;
        checkFailures(client);

        // Only SessionClient is given an unknown status code, and it reports it as "ERROR" with
        // the server's message.
        client.onResponse("{\"statuscode\":\"BLOCKED\",\"status\":\"Account blocked\"}");
        assertTold("ERROR", "Account blocked");
    }

    @Test
    public void loginClientTellsEachFailure() {
        LoginClient client = LoginClient.getInstance(RuntimeEnvironment.getApplication());
        client.listener = recorder;
        checkFailures(client);
    }

    /**
     * The bound accepts any client that is both a response listener and an error listener, so both
     * clients share these checks.
     */
    private <C extends Response.Listener<String> & Response.ErrorListener> void checkFailures(C client) {
        // A FAILED answer passes its status code and message through unchanged.
        client.onResponse("{\"statuscode\":\"FAILED\",\"status\":\"Invalid user name or password\"}");
        assertTold("FAILED", "Invalid user name or password");

        // no HTTP answer at all (no network, time-out)
        client.onErrorResponse(new NoConnectionError());
        assertTold("ERROR", AppConfig.ERROR_GENERIC);

        // Codes and messages are paired by index; 401 has no message of its own, so it gets the
        // generic one.
        int[] codes = {404, 500, 503, 504, 401};
        String[] messages = {AppConfig.ERROR_NOT_FOUND, AppConfig.ERROR_INTERNAL_SERVER,
                AppConfig.ERROR_SERVICE_UNAVAILABLE, AppConfig.ERROR_GATEWAY_TIMEOUT, AppConfig.ERROR_GENERIC};
        for (int i = 0; i < codes.length; i++) {
            client.onErrorResponse(new VolleyError(
                    new NetworkResponse(codes[i], new byte[0], Collections.emptyMap(), false)));
            assertTold("ERROR", messages[i]);
        }

        // An empty body, the JSON literal null and an empty array are all treated as no answer.
        for (String empty : new String[] {"", "null", "[]"}) {
            client.onResponse(empty);
            assertTold("ELSE", "Server not Responding!");
        }

        // A SUCCESS body with no profile fields does not sign in and ends in "ERROR".
        client.onResponse("{\"statuscode\":\"SUCCESS\",\"apiToken\":\"secret-token\"}");
        assertEquals("ERROR", told[0]);

        // the six errors and the malformed body are reported, without the body's token
        assertEquals(7, ShadowLog.getLogsForTag(ErrorReporter.LOG_TAG).size());
        // Seven entries are expected: the NoConnectionError, the five HTTP errors and the
        // incomplete SUCCESS body. The FAILED and empty answers log nothing.
        for (ShadowLog.LogItem report : ShadowLog.getLogsForTag(ErrorReporter.LOG_TAG)) {
            assertFalse(report.msg, report.msg.contains("secret-token"));
        }
    }

    private void assertTold(String statusCode, String status) {
        // Also fails when told is still null, that is, when the client never called its listener.
        assertArrayEquals(new String[] {statusCode, status}, told);
    }
}
