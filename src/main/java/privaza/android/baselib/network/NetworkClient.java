package privaza.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import privaza.android.baselib.model.ResponseModel;

/**
 * Blocking HTTP requests; call from a background thread.
 */
public class NetworkClient {

    private static NetworkClient instance;
    private final OkHttpClient client = new OkHttpClient();

    private NetworkClient() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two clients, each with its own OkHttp
     * connection pool.
     */
    public static synchronized NetworkClient getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /**
     * Sends body with the given content type, method and headers, and returns the response body
     * whatever its status. The fourth argument's meaning is not visible from the one caller, which
     * passes "", so it is not used.
     */
    public ResponseModel request(String url, String contentType, String method, String unused, String body,
                                 ContentValues headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        // OkHttp rejects a GET with a body and a POST or PUT without one, both with
        // IllegalArgumentException; HEAD also gets a body here, so it cannot be sent through this
        // method.
        builder.method(method, "GET".equals(method) ? null : RequestBody.create(MediaType.parse(contentType), body));
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.valueSet()) {
                // A null header value is sent as the text "null".
                builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        // The body is read fully before the response closes and releases its connection.
        try (Response response = client.newCall(builder.build()).execute()) {
            return new ResponseModel(response.body().string());
        }
    }
}
