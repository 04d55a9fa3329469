/*
 * Drives LoginActivity end to end against a Python stub backend. The backend is started once per
 * class, and its first output line gives the port that BASE_URL is pointed at. Before each test,
 * the client and queue singletons and the global notices are cleared, so nothing is left bound to
 * an earlier test's application. Each test types into the activity's fields, clicks through
 * clickAndWait and then checks the status line and the stored session file. The OTP test also
 * reads the backend's standard output, where the stub prints the code it sent.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import auth.LoginClient;
import auth.SessionClient;
import config.AppConfig;
import data.GlobalData;
import network.RequestQueueProvider;
import prefs.SessionManager;

// the sign-in jobs as a user does them, from the app's start, against stubs/backend.py
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static Process backend;
    private static BufferedReader backendOut;
    private static String backendUrl;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = new ProcessBuilder("python3", "stubs/backend.py", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        backendOut = new BufferedReader(new InputStreamReader(backend.getInputStream()));
        // Blocks until the backend prints its first line. If the process exits first, readLine
        // returns null and the next line throws.
        String ready = backendOut.readLine();
        backendUrl = "http://localhost:" + ready.substring(ready.lastIndexOf(' ') + 1) + "/";
    }

    @AfterClass
    public static void stopBackend() {
        backend.destroy();
    }

    @Before
    public void setUp() {
        // BASE_URL is static, so it is set again before every test.
        AppConfig.BASE_URL = backendUrl;
        // Without these resets, clients and the queue created in an earlier test would still hold
        // that test's context and listener.
        SessionClient.instance = null;
        LoginClient.instance = null;
        RequestQueueProvider.instance = null;
        // Cleared so the size check below counts only this sign-in's notices.
        GlobalData.notices = null;
    }

    @Test
    public void signsIn() throws Exception {
        LoginActivity activity = startApp();
        activity.usernameInput.setText("asha");
        activity.passwordInput.setText("asha@123");
        clickAndWait(activity, activity.loginButton);

        assertEquals("Login successful", activity.statusText.getText().toString());
        SharedPreferences session = session(activity);
        assertTrue(session.getBoolean(SessionManager.KEY_IS_LOGGED_IN, false));
        // The stub issues a 32-character token; only its length is fixed.
        assertEquals(32, session.getString(SessionManager.KEY_API_TOKEN, "").length());
        assertEquals("asha", session.getString(SessionManager.KEY_USERNAME, null));
        // Profile values are stored as strings, so the balance is compared as text.
        assertEquals("1520.50", session.getString("balance", null));
        assertEquals("Airtel", session.getString("lastRechargeProviderName", null));
        assertEquals("kyc/1/shop.jpg", session.getString("kycShopPicturePath", null));
        assertEquals("payu-salt-asha", session.getString("payuMerchantSalt", null));
        assertTrue(session.getString(SessionManager.KEY_NOTICES, "").contains("Cashback of 1%"));
        assertEquals(2, GlobalData.notices.size());
    }

    @Test
    public void signsInWithTheOtp() throws Exception {
        LoginActivity activity = startApp();
        activity.usernameInput.setText("ravi");
        activity.passwordInput.setText("ravi@123");
        clickAndWait(activity, activity.loginButton);

        assertEquals("OTP sent to your mobile", activity.statusText.getText().toString());
        SharedPreferences session = session(activity);
        // The default true makes a missing key fail the check, so the waiting session really
        // stored false. Token "0" and "0.0" are the stub's placeholders until the OTP is verified.
        assertFalse(session.getBoolean(SessionManager.KEY_IS_LOGGED_IN, true));
        assertEquals("0", session.getString(SessionManager.KEY_API_TOKEN, null));
        assertEquals("0.0", session.getString("lastRechargeAmt", null));

        // The stub prints the OTP it sent as its next output line, and readLine blocks until it
        // does.
        String sent = backendOut.readLine();
        assertTrue(sent, sent.startsWith("OTP for ravi: "));
        // The code is taken as the last six characters of that line.
        activity.otpInput.setText(sent.substring(sent.length() - 6));
        clickAndWait(activity, activity.verifyButton);

        assertEquals("OTP verified", activity.statusText.getText().toString());
        // The same SharedPreferences object is reused because the process returns one shared
        // instance per file name, so it reflects the update.
        assertTrue(session.getBoolean(SessionManager.KEY_IS_LOGGED_IN, false));
        assertEquals(32, session.getString(SessionManager.KEY_API_TOKEN, "").length());
        assertEquals("ravi", session.getString(SessionManager.KEY_USERNAME, null));
    }

    private static LoginActivity startApp() {
        // setup runs the create, start and resume steps, so onCreate has built the form.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static SharedPreferences session(Context context) {
        return context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    // Volley answers on the main looper: run it until the status line changes, ten seconds at most
    private static void clickAndWait(LoginActivity activity, Button button) throws InterruptedException {
        // If a response leaves the text unchanged, the loop runs the full ten seconds and returns
        // without failing; the assertions that follow then catch it.
        String before = activity.statusText.getText().toString();
        button.performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.statusText.getText().toString().equals(before) && System.currentTimeMillis() < deadline) {
            // Sleeping gives Volley's background threads time for the network call, and idle then
            // runs the delivery that Volley posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
