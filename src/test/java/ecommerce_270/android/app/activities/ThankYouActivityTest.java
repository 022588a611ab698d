package ecommerce_270.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.api.AuthRequest;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.loaders.CartListSender;
import ecommerce.plobalapps.shopify.loaders.LoginRequest;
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
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.NetworkStatusChecker;
import server.StubServer;

/**
 * The order result screen as checkout opens it, on the demo shop with the shop SDK's keys, order
 * tracking and "you may like" products after payment; Jane is logged in with one tee in her cart
 * and a checkout for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

    private static final String CHECKOUT_SETTINGS = "{\"show_track_order\":true,\"payment_success\":{\"integrations\":"
            + "{\"limespot\":{\"arrangement\":[{\"type\":\"YouMayLike\",\"label\":\"You may also like\",\"show\":true}]}}}}";

    private StubServer server;
    private Application app;
    private boolean replied;

    @Before
    public void setUp() throws Exception {
        for (Field field : new Field[]{CommonFunctions.class.getDeclaredField("instance"),
                NetworkStatusChecker.class.getDeclaredField("instance"),
                AppDataHandler.class.getDeclaredField("instance"), Picasso.class.getDeclaredField("singleton")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.freshUtility(app);
        AppConfig.config = new ClientBasicInfo();
        server = new StubServer();
        server.start(0);
        app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", server.url()).commit();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppService.class),
                new ComponentName(app, AppService.class),
                Robolectric.buildService(AppService.class).create().get().onBind(null));

        // the demo app as the preview lookup answers it, loaded as the preview screen loads it
        JSONObject details = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server.url() + "preview")
                .post(new FormBody.Builder().add("code", "plobalsampleapp").build()).build()).execute().body().string());
        JSONObject ecomm = details.getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm")
                .put("sdk_app_id", "demo-sdk-app").put("sdk_api_key", "demo-sdk-key");
        ecomm.getJSONObject("settings").put("checkout", new JSONObject(CHECKOUT_SETTINGS));
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.review_client_details), details.toString()).commit();
        CommonFunctions.getInstance(app).loadAppConfig();
        AppDetails.getInstance(app).setEcommConfig(ecomm);
        new AuthRequest(app).authenticate().blockingFirst();

        await(m -> new LoginRequest(0, m, app, "jane@example.com", "jane-pass-1").execute());
        AppDataHandler.getInstance(app).addCartItem(new Gson().fromJson(
                "{\"product\":{\"product_id\":\"1001\"},\"variant_id\":\"4001\",\"quantity\":1}", ShoppingCartItem.class));
        await(m -> new CartListSender(0, m, app, AppDataHandler.getInstance(app).getCartItems()).execute());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a loader with a Messenger of its own until it replies. */
    private void await(Consumer<Messenger> loader) throws InterruptedException {
        replied = false;
        loader.accept(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replied = true;
            }
        }));
        runUntil(() -> replied);
    }

    /** Runs the screens (their clock, the service's threads) until done holds, for at most 20 s. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("not reached in time");
    }

    /** The shopper paid on the shop's web checkout (the payment service set to approve). */
    private String payOnTheShopsCheckout() throws Exception {
        Checkout checkout = SDKUtility.getInstance(app).getCheckoutNew();
        server.data().getAsJsonObject("payments").addProperty("paid", true);
        JSONObject session = SDKUtility.graphClient().post("/payments",
                new JSONObject().put("checkout_token", checkout.token).put("amount", checkout.totalPrice));
        return SDKUtility.graphClient().post("/admin/checkouts/" + checkout.token + "/complete.json",
                new JSONObject().put("payment", new JSONObject().put("session_id", session.getString("id"))))
                .getJSONObject("checkout").getString("order_id");
    }

    private ThankYouActivity open(String paymentFailure) {
        Checkout checkout = SDKUtility.getInstance(app).getCheckoutNew();
        Intent intent = new Intent(app, ThankYouActivity.class).putExtra("url", checkout.checkoutUrl)
                .putExtra("payment_amount", Float.parseFloat(checkout.totalPrice))
                .putExtra(app.getString(R.string.tag_is_from_buy_now), false);
        if (paymentFailure != null) {
            intent.putExtra(app.getString(R.string.tag_payment_failure), paymentFailure);
        }
        return Robolectric.buildActivity(ThankYouActivity.class, intent).setup().get();
    }

    private static int bannerColor(ThankYouActivity screen) {
        return ((GradientDrawable) screen.findViewById(R.id.thank_you_banner_imageview).getBackground())
                .getColor().getDefaultColor();
    }

    private static String text(ThankYouActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shown(ThankYouActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void aPaidOrderIsThankedTheCartClearedAndProductsRecommended() throws Exception {
        String orderId = payOnTheShopsCheckout();
        ThankYouActivity screen = open(null);
        ViewGroup rows = screen.findViewById(R.id.thank_you_integrations);
        runUntil(() -> rows.getChildCount() > 0 && rows.getChildAt(0)
                .findViewById(R.id.horizontal_scroll_products_relativeLayout).getVisibility() == View.VISIBLE
                && SDKUtility.getInstance(app).getCheckoutNew() == null);

        assertEquals("Thank you", screen.toolbar.getTitle().toString());
        assertEquals(app.getColor(R.color.thank_you_success_color), bannerColor(screen));
        assertEquals(app.getString(R.string.payment_success), text(screen, R.id.thank_you_order_placed_textview));
        assertEquals("Order no. " + orderId, text(screen, R.id.thank_you_order_number_textview));
        assertEquals(View.VISIBLE, shown(screen, R.id.thank_you_order_trackorder_button));
        assertEquals(View.VISIBLE, shown(screen, R.id.ok_button));
        assertEquals(View.GONE, shown(screen, R.id.button_payment_failure));
        assertEquals(View.GONE, shown(screen, R.id.thank_you_transparent_view));
        assertTrue(AppDataHandler.getInstance(app).getCartItems().isEmpty());

        View row = rows.getChildAt(0);
        assertEquals("You may also like", ((TextView) row.findViewById(R.id.horizontal_scroll_products_textView)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout).getVisibility());
        RecyclerView products = row.findViewById(R.id.horizontal_scroll_products_recyclerView);
        assertTrue(products.getAdapter().getItemCount() > 0);
    }

    @Test
    public void trackOrderOpensTheCustomersAccountPage() throws Exception {
        payOnTheShopsCheckout();
        ThankYouActivity screen = open(null);
        runUntil(() -> shown(screen, R.id.thank_you_order_trackorder_button) == View.VISIBLE);

        screen.findViewById(R.id.thank_you_order_trackorder_button).performClick();
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(TrackOrderActivity.class.getName(), started[0].getComponent().getClassName());

        TrackOrderActivity track = Robolectric.buildActivity(TrackOrderActivity.class, started[0]).setup().get();
        WebView page = track.findViewById(R.id.track_order_webview);
        runUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://" + Utility.getInstance(app).getShop_url() + "/account/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDeclinedPaymentOffersARetryAndKeepsTheCart() throws Exception {
        ThankYouActivity screen = open("The payment was declined.");
        runUntil(() -> shown(screen, R.id.thank_you_transparent_view) == View.GONE);
        // nothing more is asked for: the cart stays and no products are recommended
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Payment failed", screen.toolbar.getTitle().toString());
        assertEquals(app.getColor(R.color.thank_you_failure_color), bannerColor(screen));
        assertEquals("The payment was declined.", text(screen, R.id.thank_you_order_placed_textview));
        assertEquals(View.VISIBLE, shown(screen, R.id.button_payment_failure));
        assertEquals(View.GONE, shown(screen, R.id.ok_button));
        // the logged-in shopper may track orders, but not this unpaid one
        assertEquals(View.GONE, shown(screen, R.id.thank_you_order_trackorder_button));
        assertEquals(View.GONE, shown(screen, R.id.thank_you_integrations));
        assertEquals(1, AppDataHandler.getInstance(app).getCartItems().size());
        assertNotNull(SDKUtility.getInstance(app).getCheckoutNew());

        screen.findViewById(R.id.button_payment_failure).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedRecommendationRemovesItsRow() throws Exception {
        // the personalizer no longer takes the app's token
        AppConfig.PersonalizerConfig.accessToken = "expired-token";
        payOnTheShopsCheckout();
        ThankYouActivity screen = open(null);
        ViewGroup rows = screen.findViewById(R.id.thank_you_integrations);
        runUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 0);

        assertEquals(View.VISIBLE, shown(screen, R.id.thank_you_order_trackorder_button));
        assertNull(SDKUtility.getInstance(app).getCheckoutNew());
    }
}
