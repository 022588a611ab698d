package privaza.android.baselib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.R;

/**
 * Loads the back end's configuration for (app id, api version) from the address in the
 * config_url string resource, and saves its base_url in the preferences "BaseUrlPreference".
 */
public class ConfigLoader extends AsyncTask<String, Void, String> {

    private final Context context;
    private final String appId;
    private final String apiVersion;

    public ConfigLoader(Context context, String appId, String apiVersion) {
        this.context = context;
        this.appId = appId;
        this.apiVersion = apiVersion;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Returns the saved base URL, or null when the configuration could not be loaded.
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            // A malformed config_url makes HttpUrl.get throw IllegalArgumentException, which is
            // reported below. Query values are URL-encoded by the builder.
            HttpUrl url = HttpUrl.get(context.getResources().getString(R.string.config_url)).newBuilder()
                    .addQueryParameter("app_id", appId)
                    .addQueryParameter("api_version", apiVersion)
                    .build();
            // execute blocks, which is acceptable because this runs on the task's background
            // thread.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute();
            // The body is read before the status check so that a failure can log it. string() also
            // closes the body.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                log("ConfigLoader", response.code() + " " + body);
                return null;
            }
            // A missing base_url throws JSONException. The task then returns null and leaves the
            // saved preference unchanged.
            String baseUrl = new JSONObject(body).getString("base_url");
            SharedPreferences.Editor editor = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit();
            editor.putString("base_url", baseUrl);
            // commit writes synchronously, so the saved value is in place before the task returns
            // it.
            editor.commit();
            return baseUrl;
        } catch (Exception e) {
            // Any failure is reported with an empty api key, and the result is null.
            new ErrorReportTask(context, e, appId, "", getClass().getSimpleName()).execute();
        }
        return null;
    }
}
