/*
 * Builds the sign-in screen in code and sends the two sign-in steps to the backend. Sign in passes
 * the typed user name and password to SessionClient for BASE_URL + "login". Verify OTP passes the
 * OTP and the user name held by LoginClient.session to LoginClient for BASE_URL + "verifyotp", so
 * it relies on an earlier sign-in having stored that user. Both clients receive this activity as
 * their RequestListener, and onRequestFinished shows whatever status message they report.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import auth.LoginClient;
import auth.SessionClient;
import callbacks.RequestListener;
import config.AppConfig;

// the launcher screen: sign in with user name and password, then with the OTP if the backend asks for one
public class LoginActivity extends Activity implements RequestListener {
    /**
     * The widget fields are package-private so that LoginActivityTest, in the same package, can
     * type into them, click them and read the status line.
     */
    EditText usernameInput;
    EditText passwordInput;
    EditText otpInput;
    Button loginButton;
    Button verifyButton;
    TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        usernameInput = new EditText(this);
        usernameInput.setHint("User name");
        passwordInput = new EditText(this);
        passwordInput.setHint("Password");
        // The password variation only masks input when it is combined with the text class, so both
        // flags are needed.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton = new Button(this);
        loginButton.setText("Sign in");
        otpInput = new EditText(this);
        otpInput.setHint("OTP");
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyButton = new Button(this);
        verifyButton.setText("Verify OTP");
        statusText = new TextView(this);

        // The order of the addView calls is the order on screen, from top to bottom.
        layout.addView(usernameInput);
        layout.addView(passwordInput);
        layout.addView(loginButton);
        layout.addView(otpInput);
        layout.addView(verifyButton);
        layout.addView(statusText);
        setContentView(layout);

        loginButton.setOnClickListener(v -> {
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            // The URL is built when the button is clicked, not when the screen is created, so a
            // BASE_URL changed by a test before the click is honoured.
            SessionClient.getInstance(this).sendLoginRequest(this, username, password, true,
                    AppConfig.BASE_URL + "login", params);
        });

        verifyButton.setOnClickListener(v -> {
            LoginClient loginClient = LoginClient.getInstance(this);
            Map<String, String> params = new HashMap<>();
            // The user name comes from the stored session, not from usernameInput, so editing the
            // field after signing in does not change who is verified.
            params.put("username", LoginClient.session.getSessionUser());
            params.put("otp", otpInput.getText().toString());
            loginClient.login(this, AppConfig.BASE_URL + "verifyotp", params);
        });
    }

    @Override
    public void onRequestFinished(String statusCode, String status) {
        // Only the message is shown and statusCode is ignored; the tests detect that a request has
        // finished by watching this text change.
        statusText.setText(status);
    }
}
