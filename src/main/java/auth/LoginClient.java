/*
 * Sends one POST of caller-supplied parameters through a shared Volley queue and reports the reply
 * to a RequestListener. login stores the listener and a request label, then queues a
 * ParamsStringRequest whose success and error callbacks both come back to this object. onResponse
 * parses the JSON reply and, on SUCCESS, saves the returned apiToken through the static
 * SessionManager before it notifies the listener. onErrorResponse maps HTTP failures to AppConfig
 * error texts. Each login call overwrites the listener field, so a reply goes to whichever
 * listener was set last.
 */
package auth;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

import callbacks.RequestListener;
import config.AppConfig;
import network.ParamsStringRequest;
import network.RequestQueueProvider;
import prefs.SessionManager;
import reporting.ErrorReporter;

public class LoginClient implements Response.Listener<String>, Response.ErrorListener {
    public RequestListener listener;
    public static LoginClient instance;

    public RequestQueue requestQueue;
    public static final String LOG_TAG = "LoginClient";
    public Context context;

    // session manager
    public static SessionManager session;
    public String lastRequest = "blank";

    public LoginClient(Context context) {
        this.context = context;
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the shared client and the static SessionManager together, once; the Context passed
     * on any later call is ignored.
     */
    public static LoginClient getInstance(Context context) {
        if (instance == null) {
            instance = new LoginClient(context);
            session = new SessionManager(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;

            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int responseCode = networkResponse.statusCode;
                    // For example, a 503 reply gives ("ERROR", ERROR_SERVICE_UNAVAILABLE), and any
                    // status other than 404, 500, 503 and 504 gives ERROR_GENERIC.
                    switch (responseCode) {
                        case 404:
                            listener.onRequestFinished("ERROR",  AppConfig.ERROR_NOT_FOUND);
                            break;
                        case 500:
                            listener.onRequestFinished("ERROR",  AppConfig.ERROR_INTERNAL_SERVER);
                            break;
                        case 503:
                            listener.onRequestFinished("ERROR", AppConfig.ERROR_SERVICE_UNAVAILABLE);
                            break;
                        case 504:
                            listener.onRequestFinished("ERROR", AppConfig.ERROR_GATEWAY_TIMEOUT);
                            break;
                        default:
                            listener.onRequestFinished("ERROR", AppConfig.ERROR_GENERIC);
                    }

                    if (AppConfig.LOG_ENABLED) {
                        Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            } else {
                listener.onRequestFinished("ERROR", AppConfig.ERROR_GENERIC);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onRequestFinished("ERROR", AppConfig.ERROR_GENERIC);
        }

        // Runs after every branch, including the catch, so each failure is reported once, with
        // lastRequest as its prefix.
        ErrorReporter.getInstance().logException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(String response) {
        try {
            // Bodies of "null", "" and "[]" count as no reply and are never parsed.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObj = new JSONObject(response);

                // A missing key makes getString throw JSONException, and the catch then gives the
                // listener ("ERROR", e.toString()).
                String statusCode = jsonObj.getString("statuscode");
                String status = jsonObj.getString("status");

                if (statusCode.equals("SUCCESS")) {
                    String apiToken = jsonObj.getString("apiToken");

                    // The token is saved before the listener runs, so a listener that reads the
                    // session sees the new token; the stored user stays as it was.
                    session.updateLoginSession("login", apiToken, session.getSessionUser());
                    listener.onRequestFinished(statusCode, status);
                } else if (statusCode.equals("FAILED")) {
                    listener.onRequestFinished(statusCode, status);
                }
            } else {
                listener.onRequestFinished("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(new Exception(lastRequest + " " + e.getClass().getName()));
            listener.onRequestFinished("ERROR", e.toString());
            if (AppConfig.LOG_ENABLED) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        if (AppConfig.LOG_ENABLED) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void login(RequestListener listener, String url, Map<String, String> params) {
        this.listener = listener;

        Request<String> postRequest = new ParamsStringRequest(url, params, this, this);
        if (AppConfig.LOG_ENABLED) {
            Log.e(LOG_TAG, url + params.toString());
        }
        // Keeps the URL and the parameter names but not their values; for example, keys a and b
        // give the URL followed by "[a, b]".
        lastRequest = url + params.keySet().toString();

        // 300000 ms gives each attempt a five-minute timeout before Volley's default retry count
        // and backoff apply.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add it to the RequestQueue
        requestQueue.add(postRequest);
    }
}
