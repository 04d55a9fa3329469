/*
 * Process-wide reporter that writes each exception to the Android error log under one fixed tag.
 */
package reporting;

import android.util.Log;

// hands each reported exception to the Android log
public class ErrorReporter {
    public static final String LOG_TAG = "ErrorReporter";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void logException(Exception e) {
        // Log.e also records the stack trace. The message may be null, and ClientFailuresTest
        // counts the entries logged under LOG_TAG.
        Log.e(LOG_TAG, e.getMessage(), e);
    }
}
