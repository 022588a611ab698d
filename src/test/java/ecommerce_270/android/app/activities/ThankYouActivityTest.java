/*
 * Opens ThankYouActivity with the checkout's URL, amount, buy-now flag and an optional failure
 * message, and checks the banner, texts, buttons, cart and recommendation rows. setUp adds SDK
 * keys and checkout settings to the sample app's ecomm config before loading the app. It then
 * authenticates and sends service requests 8, 9 and 31 to log in, add the tee to the cart and
 * create the checkout. payOnTheShopsCheckout approves the payment on the server and completes the
 * checkout, returning the order id. open reads the current checkout, so it must come after setUp,
 * and after any payment.
 */
package ecommerce_270.android.app.activities;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.bundle;
import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.nextStarted;
import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ecommerce.plobalapps.shopify.api.AuthRequest;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.ServiceTestSupport;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce_270.android.app.R;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The order result screen as checkout opens it, on the demo shop with the shop SDK's keys, order
 * tracking and "you may like" products after payment; Jane is logged in with one tee in her cart
 * and a checkout for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

    /**
     * Turns on Track order and one "You may also like" recommendation row shown after a successful
     * payment.
     */
    private static final String CHECKOUT_SETTINGS = "{\"show_track_order\":true,\"payment_success\":{\"integrations\":"
            + "{\"limespot\":{\"arrangement\":[{\"type\":\"YouMayLike\",\"label\":\"You may also like\",\"show\":true}]}}}}";

    @Rule
    public final ServiceTestSupport shop = new ServiceTestSupport();

    @Before
    public void setUp() throws Exception {
        // The sample app's config is edited in the server data before loadApp, so the loaded app
        // gets the SDK keys and checkout settings.
        JsonObject ecomm = shop.server.data().getAsJsonObject("preview").getAsJsonObject("apps")
                .getAsJsonObject("plobalsampleapp").getAsJsonObject("app").getAsJsonObject("dependency_json")
                .getAsJsonObject("ecomm");
        ecomm.addProperty("sdk_app_id", "demo-sdk-app");
        ecomm.addProperty("sdk_api_key", "demo-sdk-key");
        ecomm.getAsJsonObject("settings").add("checkout", JsonParser.parseString(CHECKOUT_SETTINGS));
        shop.loadApp("plobalsampleapp");
        // blockingFirst waits for authentication to finish before the requests that follow it.
        new AuthRequest(shop.app).authenticate().blockingFirst();

        // Jane logs in, puts a tee in her cart and starts its checkout
        shop.request(8, bundle("email", "jane@example.com", "password", "jane-pass-1"));
        JsonObject tee = new JsonObject();
        // The parsed tee is put into a Gson tree next to variant 4001 and read back as a
        // ShoppingCartItem, giving the cart request a filled item.
        tee.add("product", new Gson().toJsonTree(new ProductParser(shop.app).parseProduct(new JSONObject(
                shop.server.data().getAsJsonObject("shop").getAsJsonArray("products").get(0).toString()), "")));
        tee.addProperty("variant_id", "4001");
        shop.request(9, bundle("TAG", "add", "cart_item", new Gson().fromJson(tee, ShoppingCartItem.class)));
        shop.request(31, bundle());
    }

    /** The shopper paid on the shop's web checkout (the payment service set to approve). */
    private String payOnTheShopsCheckout() throws Exception {
        Checkout checkout = SDKUtility.getInstance(shop.app).getCheckoutNew();
        // With paid set on the server's payments, the payment request is approved. Its session id
        // then completes the checkout and yields the order id.
        shop.server.data().getAsJsonObject("payments").addProperty("paid", true);
        JSONObject session = SDKUtility.graphClient().post("/payments",
                new JSONObject().put("checkout_token", checkout.token).put("amount", checkout.totalPrice));
        return SDKUtility.graphClient().post("/admin/checkouts/" + checkout.token + "/complete.json",
                new JSONObject().put("payment", new JSONObject().put("session_id", session.getString("id"))))
                .getJSONObject("checkout").getString("order_id");
    }

    private ThankYouActivity open(String paymentFailure) {
        Checkout checkout = SDKUtility.getInstance(shop.app).getCheckoutNew();
        Intent intent = new Intent(shop.app, ThankYouActivity.class).putExtra("url", checkout.checkoutUrl)
                .putExtra("payment_amount", Float.parseFloat(checkout.totalPrice))
                .putExtra(shop.string(R.string.tag_is_from_buy_now), false);
        // With a null failure the extra is left out, which opens the success screen.
        if (paymentFailure != null) {
            intent.putExtra(shop.string(R.string.tag_payment_failure), paymentFailure);
        }
        return Robolectric.buildActivity(ThankYouActivity.class, intent).setup().get();
    }

    private static int bannerColor(ThankYouActivity screen) {
        // The banner's colour is read from its GradientDrawable background, green or red per the
        // two colour resources.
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
    public void aPaidOrderIsThankedClearedRecommendedAndTracked() throws Exception {
        String orderId = payOnTheShopsCheckout();
        ThankYouActivity screen = open(null);
        ViewGroup rows = screen.findViewById(R.id.thank_you_integrations);
        // Both the recommendations and the clearing of the checkout happen asynchronously. The
        // wait covers the first row becoming visible and getCheckoutNew returning null.
        runUntil(() -> rows.getChildCount() > 0 && rows.getChildAt(0)
                .findViewById(R.id.horizontal_scroll_products_relativeLayout).getVisibility() == View.VISIBLE
                && SDKUtility.getInstance(shop.app).getCheckoutNew() == null);

        assertEquals("Thank you", screen.toolbar.getTitle().toString());
        assertEquals(shop.app.getColor(R.color.thank_you_success_color), bannerColor(screen));
        assertEquals(shop.string(R.string.payment_success), text(screen, R.id.thank_you_order_placed_textview));
        assertEquals("Order no. " + orderId, text(screen, R.id.thank_you_order_number_textview));
        assertEquals(View.VISIBLE, shown(screen, R.id.thank_you_order_trackorder_button));
        assertEquals(View.VISIBLE, shown(screen, R.id.ok_button));
        assertEquals(View.GONE, shown(screen, R.id.button_payment_failure));
        assertEquals(View.GONE, shown(screen, R.id.thank_you_transparent_view));
        // After a paid order the cart is emptied.
        assertTrue(AppDataHandler.getInstance(shop.app).getCartItems().isEmpty());

        View row = rows.getChildAt(0);
        assertEquals("You may also like", ((TextView) row.findViewById(R.id.horizontal_scroll_products_textView)).getText());
        // The row's progress area is hidden once its products have loaded.
        assertEquals(View.GONE, row.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout).getVisibility());
        RecyclerView products = row.findViewById(R.id.horizontal_scroll_products_recyclerView);
        assertTrue(products.getAdapter().getItemCount() > 0);

        // Track order: the customer's account page on the shop
        screen.findViewById(R.id.thank_you_order_trackorder_button).performClick();
        Intent started = nextStarted(screen);
        assertEquals(TrackOrderActivity.class.getName(), started.getComponent().getClassName());
        TrackOrderActivity track = Robolectric.buildActivity(TrackOrderActivity.class, started).setup().get();
        WebView page = track.findViewById(R.id.track_order_webview);
        runUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://" + Utility.getInstance(shop.app).getShop_url() + "/account/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDeclinedPaymentOffersARetryAndKeepsTheCart() throws Exception {
        // The failure message shown is the extra passed in. The test waits until the loading
        // overlay is gone.
        ThankYouActivity screen = open("The payment was declined.");
        runUntil(() -> shown(screen, R.id.thank_you_transparent_view) == View.GONE);
        // nothing more is asked for: the cart stays and no products are recommended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Payment failed", screen.toolbar.getTitle().toString());
        assertEquals(shop.app.getColor(R.color.thank_you_failure_color), bannerColor(screen));
        assertEquals("The payment was declined.", text(screen, R.id.thank_you_order_placed_textview));
        assertEquals(View.VISIBLE, shown(screen, R.id.button_payment_failure));
        assertEquals(View.GONE, shown(screen, R.id.ok_button));
        // the logged-in shopper may track orders, but not this unpaid one
        assertEquals(View.GONE, shown(screen, R.id.thank_you_order_trackorder_button));
        assertEquals(View.GONE, shown(screen, R.id.thank_you_integrations));
        assertEquals(1, AppDataHandler.getInstance(shop.app).getCartItems().size());
        // The checkout is kept after a decline, so the shopper can pay it again.
        assertNotNull(SDKUtility.getInstance(shop.app).getCheckoutNew());

        screen.findViewById(R.id.button_payment_failure).performClick();
        // The retry button closes the screen, returning to the checkout.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedRecommendationRemovesItsRow() throws Exception {
        // the personalizer no longer takes the app's token
        AppConfig.PersonalizerConfig.accessToken = "expired-token";
        // Paying succeeds; only the recommendation request fails, because of the token set above.
        payOnTheShopsCheckout();
        ThankYouActivity screen = open(null);
        ViewGroup rows = screen.findViewById(R.id.thank_you_integrations);
        // The integrations area stays visible, but the failed row is removed, leaving it with no
        // children.
        runUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 0);

        // The failed recommendation does not affect the rest of the success screen; Track order
        // still shows.
        assertEquals(View.VISIBLE, shown(screen, R.id.thank_you_order_trackorder_button));
    }
}
