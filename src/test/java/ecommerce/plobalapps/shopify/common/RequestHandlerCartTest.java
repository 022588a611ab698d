/*
 * Tests the cart and checkout requests: lines are added with request 9, and request 31 turns the
 * cart (or a buy-now item) into a checkout on the server. Requests 35, 43, 44 and 45 then change
 * that checkout, requests 46 and 58 pay it, and 28 and 47 act on the outcome. startCheckout builds
 * a cart worth 120.00 plus 10% tax, a total of 132.00, which the later totals start from.
 * openCheckout and lastOrderId read the newest entries in the server's data, and paid() flips the
 * server's payment flag, so a card payment declines until it is called. sdkKeys() stores the SDK
 * keys in preferences, which makes the checkout native.
 */
package ecommerce.plobalapps.shopify.common;

import static ecommerce.plobalapps.shopify.common.ServiceTestSupport.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.query.CartManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ShoppingCartItem;

/** Cart, wish list, checkout and payment requests through the service (keys are their own names). */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerCartTest {

    @Rule
    public final ServiceTestSupport app = new ServiceTestSupport();
    private final Gson gson = new Gson();

    /**
     * Adds one unit of a variant to the cart with request 9 and returns the reply.
     */
    private Bundle add(String productId, String variantId) throws Exception {
        return app.request(9, bundle("TAG", "add", "cart_item", app.cartLine(productId, variantId)));
    }

    /** 2 × variant 4001 (20.00) and 1 × 4004 (80.00) in the cart, then its checkout: 120.00 + 10% tax. */
    private void startCheckout() throws Exception {
        add("1001", "4001");
        add("1001", "4001");
        add("1002", "4004");
        // 2 × 20.00 + 80.00 = 120.00, plus 12.00 tax, gives the 132.00 that request 31 returns.
        assertEquals("132.00", app.request(31, new Bundle()).getString("total_price"));
    }

    /**
     * The newest checkout is the last entry in the server's open checkouts.
     */
    private JsonObject openCheckout() {
        JsonArray open = app.server.data().getAsJsonObject("checkouts").getAsJsonArray("open");
        return open.get(open.size() - 1).getAsJsonObject();
    }

    private String lastOrderId() {
        JsonArray orders = app.server.data().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /** With the shop's SDK keys the checkout is the app's own (native). */
    private void sdkKeys() {
        app.prefs().edit().putString("sdk_api_key", "key").putString("sdk_app_id", "id").commit();
    }

    private void paid() {
        app.server.data().getAsJsonObject("payments").addProperty("paid", true);
    }

    private Bundle payByCard() throws Exception {
        return app.request(46, bundle("TAG", "add", "card_number", "4242424242424242"));
    }

    private String title(int what, Bundle request) throws Exception {
        // Reads the "title" from the JSON config of a reply, as used for the payment outcome
        // screens.
        return new JSONObject(app.request(what, request).getString("config")).getString("title");
    }

    /** An entry's field, for models without getters. */
    private JsonElement field(Object list, int index, String name) {
        // Gson turns a list of models into a JSON array so one entry's field can be read by name.
        return gson.toJsonTree(list).getAsJsonArray().get(index).getAsJsonObject().get(name);
    }

    @Test
    public void request9KeepsTheCartWithinStockAndListsItAsTheShopHasItNow() throws Exception {
        // Three units of variant 4003 are accepted and a fourth is refused, with the no_quantity
        // message under the "add" key.
        for (int i = 0; i < 3; i++) {
            assertTrue(add("1001", "4003").getBoolean("REQUEST_STATUS"));
        }
        Bundle refused = add("1001", "4003");
        assertFalse(refused.getBoolean("REQUEST_STATUS"));
        assertEquals(app.string(R.string.no_quantity), refused.getString("add"));

        add("1001", "4001");
        // tag_update with ID 2 sets the 4001 line to two units. The service then also replies with
        // request 27, which awaitReply waits for.
        assertTrue(app.request(9, bundle("TAG", "tag_update", "cart_item", app.cartLine("1001", "4001"), "ID", 2)).getBoolean("REQUEST_STATUS"));
        // The first summary amount must be 3 × 22 + 2 × 25 = 116 for three of 4003 and two of
        // 4001.
        assertEquals(3 * 22 + 2 * 25, field(app.awaitReply(27).getSerializable("list"), 0, "amount").getAsInt());

        // The product is renamed on the shop, and the listed cart shows the new title, so the list
        // reflects the shop as it is now.
        app.shopProduct("1001").addProperty("title", "Classic Tee II");
        List<ShoppingCartItem> cart = (List<ShoppingCartItem>) app.request(9, bundle("TAG", "list")).getSerializable("list");
        assertEquals(Arrays.asList(3, 2), Arrays.asList(cart.get(0).getQuantity(), cart.get(1).getQuantity()));
        assertEquals("Classic Tee II", cart.get(0).getProduct().getTitle());

        // Deleting the 4003 line replies with ID 0 and leaves one line in the cart.
        assertEquals(0, app.request(9, bundle("TAG", "delete", "cart_item", app.cartLine("1001", "4003"))).getInt("ID"));
        assertEquals(1, AppDataHandler.getInstance(app.app).getCartItems().size());
    }

    @Test
    public void request10TogglesTheWishListAndMarksWhatTheShopNoLongerSells() throws Exception {
        // Adding a product not yet in the wish list replies with ID -1. Adding 1001 a second time,
        // further down, replies with ID 1.
        assertEquals(-1, app.request(10, bundle("TAG", "add", "wish_list", app.product("1002"))).getInt("ID"));
        app.request(10, bundle("TAG", "add", "wish_list", app.product("1001")));
        // A null published_at on the shop marks product 1002 as no longer available in the listed
        // wish list.
        app.shopProduct("1002").add("published_at", null);

        Serializable list = app.request(10, bundle("TAG", "list")).getSerializable("list");
        assertFalse(field(list, 0, "isAvailable_onStore").getAsBoolean());
        assertTrue(field(list, 1, "isAvailable_onStore").getAsBoolean());

        assertEquals(1, app.request(10, bundle("TAG", "add", "wish_list", app.product("1001"))).getInt("ID"));
        // After clear_list, a list reply still has REQUEST_STATUS true but no list key.
        app.send(10, bundle("TAG", "clear_list"));
        Bundle empty = app.request(10, bundle("TAG", "list"));
        assertTrue(empty.getBoolean("REQUEST_STATUS"));
        assertFalse(empty.containsKey("list"));
    }

    @Test
    public void request16GivesTheWebCheckoutOfTheCartOrOfTheCheckoutInProgress() throws Exception {
        // With an empty cart, get_view_type must be present and false.
        assertFalse(app.request(16, bundle("ID", "get_view_type")).getBoolean("get_view_type", true));
        add("1001", "4001");
        add("1002", "4004");
        // Before a checkout exists, the web checkout is the shop's cart URL with variant:quantity
        // pairs, here "4001:1,4004:1".
        assertEquals("https://" + Utility.getInstance(app.app).getShop_url() + "/cart/4001:1,4004:1?browsingOnApp=true",
                app.request(16, bundle("ID", "get_url")).getString("TAG"));

        // 20.00 + 80.00 = 100.00 plus 10% tax is 110.00. Once the checkout exists, get_url points
        // at that checkout's token on the server.
        assertEquals("110.00", app.request(31, new Bundle()).getString("total_price"));
        assertEquals(app.server.url() + "checkouts/" + openCheckout().get("token").getAsString(),
                app.request(16, bundle("ID", "get_url")).getString("TAG"));
        assertFalse(app.request(16, bundle("ID", "tag_admin")).getBoolean("REQUEST_STATUS", true));
    }

    @Test
    public void request26ListsTheActivePaymentOptionsWithTheOrderSummary() throws Exception {
        // Of the three configured options, only "Card" is listed. Before any checkout, the reply
        // has no REQUEST_STATUS at all.
        app.prefs().edit().putString("tag_payment_options", "[{id:card,status:active,Label:Card},"
                + "{id:apple_pay,status:active,Label:Pay},{id:cod,status:inactive,Label:Cash}]").commit();
        assertFalse(app.request(26, bundle("TAG", "list")).containsKey("REQUEST_STATUS"));
        startCheckout();

        Bundle reply = app.request(26, bundle("TAG", "list"));
        assertEquals(1, ((List<?>) reply.getSerializable("list")).size());
        assertEquals("Card", field(reply.getSerializable("list"), 0, "name").getAsString());
        Serializable summary = reply.getSerializable("cart_order_details");
        assertEquals(app.string(R.string.order_total), field(summary, 0, "name").getAsString());
        // The order total is 120 and the second entry, the 10% tax, is 12. Quantities of 2 + 1
        // give a total quantity of "3".
        assertEquals(120, field(summary, 0, "amount").getAsInt());
        assertEquals(12, field(summary, 1, "amount").getAsInt());
        assertEquals("3", reply.getString("total_quantity"));
        assertEquals("132.00", reply.getString("total_price"));

        app.server.data().getAsJsonObject("shop_info").addProperty("has_gift_cards", true);
        // Request 61 is sent after the shop gains gift cards, and the next config reply then
        // reports has_gift_card.
        app.request(61, new Bundle());
        assertTrue(app.request(26, bundle("TAG", "config")).getBoolean("has_gift_card"));
    }

    @Test
    public void request28TellsThePaymentsOutcome() throws Exception {
        // The failure message comes from the request's own Bundle. With no arguments, the outcome
        // is the thank-you title.
        String failed = app.request(28, bundle("tag_payment_failure", "Card expired")).getString("config");
        assertEquals("Card expired", new JSONObject(failed).getString("message"));
        assertEquals(app.string(R.string.title_payment_fail), new JSONObject(failed).getString("title"));
        assertEquals(app.string(R.string.title_thank_you), title(28, new Bundle()));

        sdkKeys();
        startCheckout();
        payByCard();
        // With SDK keys set but the payment not yet taken, the card payment fails and the outcome
        // title is the failure title.
        assertEquals(app.string(R.string.title_payment_fail), title(28, new Bundle()));
        paid();
        payByCard();
        JSONObject done = new JSONObject(app.request(28, new Bundle()).getString("config"));
        // Once paid, the outcome carries the id of the order the payment created.
        assertEquals(lastOrderId(), done.getString("order_id"));
        assertEquals(app.string(R.string.title_thank_you), done.getString("title"));
    }

    @Test
    public void request31StartsTheCheckoutOfTheCartOrOfTheBuyNowItem() throws Exception {
        startCheckout();
        ShoppingCartItem buyNow = app.cartLine("1002", "4005");
        buyNow.setQuantity(1);
        // A buy-now checkout holds only the buy-now item: 88.00 is 80.00 plus 10% tax. Its single
        // line is variant 4005, and the two cart lines stay in the cart.
        assertEquals("88.00", app.request(31, bundle("TAG", "tag_buy_now", "tag_buy_now_model", buyNow)).getString("total_price"));
        assertEquals("4005", field(openCheckout().get("line_items"), 0, "variant_id").getAsString());
        assertEquals(2, AppDataHandler.getInstance(app.app).getCartItems().size());
    }

    @Test
    public void request32AnswersTheShippingDisplaySettings() throws Exception {
        app.prefs().edit().putBoolean("tag_displayShppingCharges", false).commit();

        JSONObject config = new JSONObject(app.request(32, new Bundle()).getString("config"));

        // shipping_charge follows the tag_displayShppingCharges preference, set to false above.
        assertFalse(config.getBoolean("shipping_charge"));
        assertTrue(config.getBoolean("is_more_section"));
    }

    @Test
    public void request35AppliesAValidDiscountCodeAndRemovesIt() throws Exception {
        startCheckout();

        Bundle refused = app.request(35, bundle("TAG", "tag_apply", "coupon", "NOPE"));
        assertFalse(refused.getBoolean("REQUEST_STATUS"));
        assertEquals(app.string(R.string.msg_invalid_coupon), refused.getString("message"));
        // SAVE10 takes 10% off, so 132.00 becomes 118.80. Removing the code brings back 132.00,
        // and an unknown code is refused with msg_invalid_coupon.
        assertEquals("118.80", app.request(35, bundle("TAG", "tag_apply", "coupon", "SAVE10")).getString("total_price"));
        assertEquals("132.00", app.request(35, bundle("TAG", "remove")).getString("total_price"));
    }

    /** The guest's e-mail and address go on the checkout. */
    private Bundle shipToGuest() throws Exception {
        // Gson's lenient parsing accepts the single-quoted JSON and builds the address model.
        AddressModel address = gson.fromJson("{email:'guest@example.com',country:'United States'}", AddressModel.class);
        return app.request(43, bundle("TAG", "guest_login", "address_model", address));
    }

    @Test
    public void request43PutsTheGuestOnTheCheckoutAndHandsItToTheWebCheckout() throws Exception {
        startCheckout();
        assertTrue(shipToGuest().getBoolean("REQUEST_STATUS"));
        // The guest's email ends up on the open checkout on the server.
        assertEquals("guest@example.com", openCheckout().get("email").getAsString());
        assertTrue(app.request(43, bundle("TAG", "webview")).getBoolean("REQUEST_STATUS"));

        sdkKeys();
        // With SDK keys set, the webview reply is the checkout's URL, and each integrations string
        // is saved as a note attribute on the checkout.
        Bundle web = app.request(43, bundle("TAG", "webview", "integrations", new ArrayList<>(Arrays.asList("Delivery: Friday"))));
        assertEquals(app.server.url() + "checkouts/" + openCheckout().get("token").getAsString(), web.getString("TAG"));
        assertEquals("Delivery: Friday", openCheckout().getAsJsonArray("note_attributes").get(0).getAsString());
    }

    @Test
    public void request44OffersTheAddressesRatesAndChargesTheChosenOne() throws Exception {
        startCheckout();
        shipToGuest();

        List<Checkout.ShippingRate> rates = (List<Checkout.ShippingRate>) app.request(44, bundle("TAG", "list")).getSerializable("list");
        assertEquals(Arrays.asList("standard", "express"), Arrays.asList(rates.get(0).id, rates.get(1).id));
        // The chosen rate is sent back as its JSON, and its id is then stored and can be read back
        // with shipping_charge_id.
        Bundle chosen = app.request(44, bundle("TAG", "set_shipping_charge", "set_shipping_charge", gson.toJson(rates.get(1))));
        assertEquals("express", chosen.getString("shipping_charge_id"));
        assertEquals("express", app.request(44, bundle("TAG", "shipping_charge_id")).getString("shipping_charge_id"));

        Bundle details = app.request(44, bundle("TAG", "cart_order_details")).getBundle("cart_order_details");
        // The express rate adds 15 as the second summary entry, so the total is 132.00 + 15.00 =
        // 147.00.
        assertEquals(15, field(details.getSerializable("cart_order_details"), 1, "amount").getAsInt());
        assertEquals("147.00", details.getString("total_price"));
    }

    @Test
    public void request45AppliesAGiftCardAndRemovesIt() throws Exception {
        startCheckout();

        // The gift card takes 30.00 off 132.00. To remove it, the request sends the JSON of the
        // card as held on SDKUtility's current checkout.
        assertEquals("102.00", app.request(45, bundle("TAG", "tag_apply", "tag_gift_card", "GIFT-CARD-4321")).getString("total_price"));
        String card = gson.toJson(SDKUtility.getInstance(app.app).getCheckoutNew().giftCards.get(0));
        assertEquals("132.00", app.request(45, bundle("TAG", "remove", "tag_gift_card", card)).getString("total_price"));
    }

    @Test
    public void request46PaysByCardOnlyWhenThePaymentIsTaken() throws Exception {
        startCheckout();
        // The cart id is read before payment to show that a paid order starts a new cart.
        String cartId = new CartManager(app.app).getCartId();

        Bundle declined = payByCard();
        assertFalse(declined.getBoolean("REQUEST_STATUS"));
        // Until paid() is called, the card payment is declined with the shop's message under
        // tag_payment_failure.
        assertEquals("The payment was declined.", declined.getString("tag_payment_failure"));

        paid();
        String orderId = payByCard().getString("order_id");
        assertEquals(lastOrderId(), orderId);
        assertNotEquals(cartId, new CartManager(app.app).getCartId());
    }

    @Test
    public void request47ClearsTheCartOnceItsCheckoutIsAnOrder() throws Exception {
        startCheckout();
        // While the checkout is unpaid, clear_list through request 9 is refused. Request 47
        // answers with a request 9 reply that is also refused, and both cart lines stay.
        Bundle clear = bundle("TAG", "clear_list", "tag_is_from_buy_now", false);
        assertFalse(app.request(9, clear).getBoolean("REQUEST_STATUS", true));
        app.send(47, clear);
        assertFalse(app.awaitReply(9).getBoolean("REQUEST_STATUS", true));
        assertEquals(2, AppDataHandler.getInstance(app.app).getCartItems().size());

        paid();
        payByCard();
        // After the payment, request 47 clears the cart and its request 9 reply succeeds.
        app.send(47, clear);
        assertTrue(app.awaitReply(9).getBoolean("REQUEST_STATUS"));
        assertTrue(AppDataHandler.getInstance(app.app).getCartItems().isEmpty());
    }

    @Test
    public void afterACartOrderAfterABuyNowTheNextItemAddedIsTheNewCartsOnly() throws Exception {
        ShoppingCartItem buyNow = app.cartLine("1002", "4005");
        buyNow.setQuantity(1);
        // A buy-now checkout comes first, then a paid cart checkout, so a new cart must hold only
        // what is added afterwards: one line with one unit.
        app.request(31, bundle("TAG", "tag_buy_now", "tag_buy_now_model", buyNow));
        startCheckout();
        paid();
        payByCard();

        add("1001", "4001");
        List<ShoppingCartItem> cart = (List<ShoppingCartItem>) app.request(9, bundle("TAG", "list")).getSerializable("list");
        assertEquals(1, cart.size());
        assertEquals(1, cart.get(0).getQuantity());
    }

    @Test
    public void request58PaysWithGooglePay() throws Exception {
        startCheckout();
        paid();

        // With the payment flag set, the Google Pay token pays the checkout and the reply names
        // the new order.
        Bundle reply = app.request(58, bundle("google_pay_token", "tok_visa"));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(lastOrderId(), reply.getString("order_id"));
    }
}
