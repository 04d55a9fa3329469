/*
 * Callback through which the sign-in clients hand a status code and message back to a screen.
 */
package callbacks;

public interface RequestListener {
    void onRequestFinished(String statusCode, String status);
}
