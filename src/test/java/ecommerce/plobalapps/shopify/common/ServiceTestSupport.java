package ecommerce.plobalapps.shopify.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce_270.android.app.AppService;
import ecommerce_270.android.app.R;
import ecommerce_270.android.app.utils.AppDetails;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import server.StubServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a screen meets it, as a test rule: the stand-in server running, the demo shop loaded as
 * the preview screen loads it (lookup, cached details, loadAppConfig, the shop settings), and the
 * app's service bound as an activity binds it. Requests go to the service; replies are collected by
 * what. Its static pieces serve screen tests that set the app up otherwise.
 */
public final class ServiceTestSupport extends ExternalResource {

    public final StandInServer server = new StandInServer();
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    /**
     * Replies are handled on the main looper, so they arrive only while runUntil idles it.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The framework recycles a Message once handleMessage returns, so a copy is kept
            // rather than msg itself.
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    });
    private Messenger service;

    @Override
    protected void before() throws Throwable {
        // Singletons and AppConfig.config are reset before each test so no state carries over
        // between tests.
        ShopTestSupport.freshSingletons();
        AppConfig.config = new ClientBasicInfo();
        AppConfig.config.setCode_version(app.getString(R.string.code_version));
        AppConfig.config.setIs_preview_app(true);
        // The back end's address must point at the server before the app is looked up and loaded.
        server.backEnd(app);
        loadApp("plobalsampleapp");

        // Registering must come before bindService, or the bind finds no service.
        registerService(app);
        app.bindService(new Intent(app, AppService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected runs on the main looper; idling it sets service before any test
        // sends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server starts before the app is set up and stops after the test. */
    @Override
    public Statement apply(Statement base, Description description) {
        return server.apply(super.apply(base, description), description);
    }

    /** Robolectric starts no services itself: binding to AppService gets a real one. */
    public static void registerService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppService.class),
                new ComponentName(app, AppService.class),
                Robolectric.buildService(AppService.class).create().get().onBind(null));
    }

    /** Runs the screens (their clock, the back end's threads) until done holds, for at most 400 rounds of 100 ms. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            // Each round advances the looper's clock by 100 ms and sleeps 20 ms of real time so
            // background threads can progress: at most about 8 s real, 40 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("not reached in time");
    }

    /** Runs until the activity starts another, and gives the intent it started. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found.
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A bundle of key, value pairs (a Bundle keeps each value as given, whatever it is put as). */
    public static Bundle bundle(Object... pairs) {
        Bundle bundle = new Bundle();
        // Pairs are key, value: an odd count throws ArrayIndexOutOfBoundsException, a non-String
        // key a ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putSerializable((String) pairs[i], (Serializable) pairs[i + 1]);
        }
        return bundle;
    }

    /** The back end's answer to the preview lookup of code: the app's details, as the preview screen gets them. */
    public static String lookUp(StubServer server, String code) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + "preview")
                .post(new FormBody.Builder().add("code", code).build()).build())
                .execute().body().string();
    }

    /** Looks the code up and loads its app as the preview screen does (again after a test changes its data). */
    public void loadApp(String code) throws Exception {
        String details = lookUp(server, code);
        // commit, not apply, so the details are written before loadAppConfig reads them.
        prefs().edit().putString(app.getString(R.string.review_client_details), details).commit();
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

    /** Waits for the next reply with this what, and takes it from the received ones. */
    public Bundle awaitReply(int what) throws Exception {
        Message[] reply = new Message[1];
        // Only the first matching reply is taken; later ones with the same what stay, in arrival
        // order, for the next call.
        runUntil(() -> (reply[0] = replies.stream().filter(m -> m.what == what).findFirst().orElse(null)) != null);
        replies.remove(reply[0]);
        return reply[0].getData();
    }

    /** The replies received so far and not yet taken. */
    public List<Message> replies() {
        return replies;
    }

    /** Stores the demo shop's settings with one section set, as the app JSON's ecomm settings would give it. */
    public void settings(String section, JSONObject value) throws Exception {
        // Each call starts from the stored app details, not from the previous call, so a second
        // call drops the section the first one set.
        JSONObject ecomm = new JSONObject(prefs().getString(app.getString(R.string.review_client_details), ""))
                .getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm");
        ecomm.getJSONObject("settings").put(section, value);
        AppDetails.getInstance(app).setEcommConfig(ecomm);
    }

    /** The app's own preferences (named after its package). */
    public SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The demo shop's product of this id, as the stand-in server holds it. */
    public JsonObject shopProduct(String id) {
        for (JsonElement product : server.data().getAsJsonObject("shop").getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(id)) {
                return product.getAsJsonObject();
            }
        }
        // An id not in the data fails the test with the id as the message.
        throw new AssertionError(id);
    }

    public ProductModel product(String id) throws Exception {
        return new ProductParser(app).parseProduct(new JSONObject(shopProduct(id).toString()), "");
    }

    /** A new cart line of the product's variant, as the product screen makes it. */
    public ShoppingCartItem cartLine(String productId, String variantId) throws Exception {
        JsonObject json = new JsonObject();
        json.add("product", new Gson().toJsonTree(product(productId)));
        json.addProperty("variant_id", variantId);
        return new Gson().fromJson(json, ShoppingCartItem.class);
    }

    public String string(int id) {
        return app.getString(id);
    }
}
