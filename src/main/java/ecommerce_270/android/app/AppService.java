package ecommerce_270.android.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.RequestHandler;

import ecommerce_270.android.app.utils.AppLogger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's bound service: screens send it request Messages and get the replies through
 * msg.replyTo. Request 1, the preview lookup, is answered here; the shop's requests go to the
 * shop library's RequestHandler.
 */
public class AppService extends Service {

    private static final int PREVIEW_LOOKUP = 1;

    private final OkHttpClient client = new OkHttpClient();
    private Messenger messenger;
    private RequestHandler requestHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        requestHandler = new RequestHandler(this);
        messenger = new Messenger(new RequestReceiver());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @SuppressLint("HandlerLeak")
    private class RequestReceiver extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PREVIEW_LOOKUP) {
                lookUpPreview(msg.getData(), msg.replyTo);
            } else {
                requestHandler.sendRequest(msg);
            }
        }
    }

    /**
     * Asks the back end (the base_url ConfigLoader saved) for the app behind a preview code, and
     * replies {REQUEST_STATUS: the back end answered with success, RESPONSE: its JSON text}.
     */
    private void lookUpPreview(final Bundle request, final Messenger replyTo) {
        new Thread() {
            @Override
            public void run() {
                boolean status = false;
                String body = "";
                String baseUrl = getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE)
                        .getString("base_url", "");
                if (!TextUtils.isEmpty(baseUrl)) {
                    try {
                        JSONObject details = new JSONObject(request.getString("app_details", "{}"));
                        Request httpRequest = new Request.Builder().url(baseUrl + "preview")
                                .post(new FormBody.Builder().add("code", request.getString("ID", "")).build())
                                .addHeader("App-Id", details.optString("app_id"))
                                .addHeader("Api-Key", details.optString("api_key"))
                                .addHeader("Platform", "ANDROID").build();
                        Response response = client.newCall(httpRequest).execute();
                        status = response.isSuccessful();
                        body = response.body().string();
                    } catch (Exception e) {
                        AppLogger.log("Preview lookup failed: " + e);
                    }
                }
                Message reply = Message.obtain(null, PREVIEW_LOOKUP);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", status);
                data.putString("RESPONSE", body);
                reply.setData(data);
                try {
                    replyTo.send(reply);
                } catch (Exception e) {
                    AppLogger.log("Preview reply not sent: " + e);
                }
            }
        }.start();
    }
}
