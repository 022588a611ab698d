package ecommerce.plobalapps.shopify.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce_270.android.app.AppService;
import ecommerce_270.android.app.R;
import ecommerce_270.android.app.utils.AppDetails;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.network.NetworkStatusChecker;
import server.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a screen meets it: the stand-in server running, the demo shop loaded as the preview
 * screen loads it (lookup, cached details, loadAppConfig, the shop settings), and the app's service
 * bound as an activity binds it. Requests go to the service; replies are collected by what.
 */
public final class ServiceTestSupport {

    public final StubServer server = new StubServer();
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    });
    private Messenger service;

    public ServiceTestSupport() throws Exception {
        for (Field field : new Field[]{CommonFunctions.class.getDeclaredField("instance"),
                NetworkStatusChecker.class.getDeclaredField("instance"),
                AppDataHandler.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setCode_version(app.getString(R.string.code_version));
        AppConfig.config.setIs_preview_app(true);
        server.start(0);
        app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", server.url()).commit();
        loadApp("plobalsampleapp");

        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppService.class),
                new ComponentName(app, AppService.class),
                Robolectric.buildService(AppService.class).create().get().onBind(null));
        app.bindService(new Intent(app, AppService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Looks the code up and loads its app as the preview screen does (again after a test changes its data). */
    public void loadApp(String code) throws Exception {
        String details = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "preview")
                .post(new FormBody.Builder().add("code", code).build()).build())
                .execute().body().string();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.review_client_details), details).commit();
        ShopTestSupport.freshUtility(app);
        CommonFunctions.getInstance(app).loadAppConfig();
        AppDetails.getInstance(app).setEcommConfig(new JSONObject(details).getJSONObject("app")
                .getJSONObject("dependency_json").getJSONObject("ecomm"));
    }

    /** Sends request what with data (may be null) to the service, as BaseActivity.sendToService does. */
    public void send(int what, Bundle data) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        service.send(msg);
    }

    /** Sends the request and waits for the first reply with the same what. */
    public Bundle request(int what, Bundle data) throws Exception {
        send(what, data);
        return awaitReply(what);
    }

    /** Waits up to 20 s for the next reply with this what, and takes it from the received ones. */
    public Bundle awaitReply(int what) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Message reply : replies) {
                if (reply.what == what) {
                    replies.remove(reply);
                    return reply.getData();
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply " + what);
    }

    /** The replies received so far and not yet taken. */
    public List<Message> replies() {
        return replies;
    }

    /** Stores the demo shop's settings with one section set, as the app JSON's ecomm settings would give it. */
    public void settings(String section, JSONObject value) throws Exception {
        JSONObject ecomm = new JSONObject(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.review_client_details), "")).getJSONObject("app")
                .getJSONObject("dependency_json").getJSONObject("ecomm");
        ecomm.getJSONObject("settings").put(section, value);
        AppDetails.getInstance(app).setEcommConfig(ecomm);
    }

    public String string(int id) {
        return app.getString(id);
    }

    public void stop() {
        server.stop();
    }
}
