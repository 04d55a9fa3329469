/*
 * Holds app-wide settings: the mutable backend base URL that every request URL starts with, the
 * app key parameter pair, a logging switch and the error messages users see.
 */
package config;

public class AppConfig {
    // the backend; points at this machine by default (stubs/backend.py), a test may point it at its own port
    public static String BASE_URL = "http://localhost:8080/";

    // the app key sent with every sign-in
    public static final String PARAM_KEY = "appkey";
    /**
     * PARAM_VALUE is the value sent under the PARAM_KEY name.
     */
    public static final String PARAM_VALUE = "android";

    public static final boolean LOG_ENABLED = true;

    /**
     * The clients map HTTP 404, 500, 503 and 504 to these four messages in order; any other
     * status, or no HTTP answer at all, gets ERROR_GENERIC, as ClientFailuresTest checks.
     */
    public static final String ERROR_NOT_FOUND = "Requested resource not found!";
    public static final String ERROR_INTERNAL_SERVER = "Something went wrong at the server!";
    public static final String ERROR_SERVICE_UNAVAILABLE = "Service unavailable, please try again later!";
    public static final String ERROR_GATEWAY_TIMEOUT = "Server timed out, please try again!";
    public static final String ERROR_GENERIC = "Something went wrong, please try again!";
}
