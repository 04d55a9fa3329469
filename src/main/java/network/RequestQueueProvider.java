/*
 * Lazily creates one Volley RequestQueue per process and hands the same queue to every caller.
 * Whichever context is passed on the first call creates it; later contexts are ignored.
 */
package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// the app's one Volley request queue
public class RequestQueueProvider {
    /**
     * Public and non-final so tests can set it to null and get a fresh queue for each test.
     */
    public static RequestQueueProvider instance;
    private final RequestQueue requestQueue;

    private RequestQueueProvider(Context context) {
        // The application context is used so the queue does not keep the calling activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueProvider(context);
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
