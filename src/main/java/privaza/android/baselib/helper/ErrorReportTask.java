package privaza.android.baselib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Reports a caught error in the background, with the app id, api key and the class it came from.
 * The report goes to the log.
 */
public class ErrorReportTask extends AsyncTask<String, Void, Void> {

    private final Throwable error;
    private final String appId;
    private final String apiKey;
    private final String source;

    /**
     * The context is accepted but not kept.
     */
    public ErrorReportTask(Context context, Throwable error, String appId, String apiKey, String source) {
        this.error = error;
        this.appId = appId;
        this.apiKey = apiKey;
        this.source = source;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Logged at error level; passing the Throwable also writes its stack trace.
        Log.e("ErrorReport", "app " + appId + " (" + apiKey + ") in " + source, error);
        return null;
    }
}
