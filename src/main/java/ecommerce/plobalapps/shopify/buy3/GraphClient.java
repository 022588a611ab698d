package ecommerce.plobalapps.shopify.buy3;

import android.content.Context;

import java.io.IOException;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The shop client: reads and writes the shop over HTTP at the shop address stored from the app's
 * settings (Utility.getShop_url).
 */
public class GraphClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient http = new OkHttpClient();
    private final Context context;

    public GraphClient(Context context) {
        this.context = context;
    }

    /**
     * Posts a JSON body to a path of the shop and returns the JSON answer. A failed request throws
     * an IOException whose message is the graph_ql_http_fail text.
     */
    public JSONObject post(String path, JSONObject body) throws Exception {
        return send("POST", path, body);
    }

    /** Reads a path of the shop (with its query) and returns the JSON answer. */
    public JSONObject get(String path) throws Exception {
        return send("GET", path, null);
    }

    /**
     * Sends a request with the given method (GET, POST, PUT or DELETE) to a path of the shop; a
     * null body sends none.
     */
    public JSONObject send(String method, String path, JSONObject body) throws Exception {
        // The shop address from settings is joined to path as given, so path must start with "/"
        // and carry its own query.
        Request request = new Request.Builder()
                .url("http://" + Utility.getInstance(context).getShop_url() + path)
                .method(method, body == null ? null : RequestBody.create(JSON, body.toString()))
                .build();
        // try-with-resources closes the response and its body on every path, including a non-2xx
        // answer.
        try (Response response = http.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // The body is read once. An answer that is not a JSON object throws a
                // JSONException, which is not caught here and reaches the caller as is.
                return new JSONObject(response.body().string());
            }
        } catch (IOException e) {
            // A connection failure and a non-2xx answer end in the same message; only this one
            // keeps the cause.
            throw new IOException(context.getString(AppResources.string.graph_ql_http_fail), e);
        }
        throw new IOException(context.getString(AppResources.string.graph_ql_http_fail));
    }
}
