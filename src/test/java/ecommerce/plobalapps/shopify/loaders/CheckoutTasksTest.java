package ecommerce.plobalapps.shopify.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.ShopTestSupport;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.query.CartManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTasksTest {

    private StubServer server;
    private Context context;
    private Messenger messenger;
    private Bundle reply;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        int port = server.start(0);
        context = RuntimeEnvironment.getApplication();
        ShopTestSupport.freshUtility(context).storeEcomm(ShopTestSupport.ecomm("127.0.0.1:" + port, new JSONObject()));
        AppDataHandler.getInstance(context).setBuyNowItem(null);
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(35, msg.what);
                reply = new Bundle(msg.getData());
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a task (replying as request 35) and waits for its reply on the main looper. */
    private Bundle await(Consumer<Messenger> task) throws Exception {
        reply = null;
        task.accept(messenger);
        for (int i = 0; i < 500 && reply == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    private static Bundle request(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** A checkout of 2 × variant 4001 (20.00) and 1 × variant 4004 (80.00): 120.00, plus 10% tax. */
    private void startCheckout() throws Exception {
        ArrayList<ShoppingCartItem> lines = new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{\"product\":{\"product_id\":\"1001\"},\"variant_id\":\"4001\",\"quantity\":2}", ShoppingCartItem.class),
                new Gson().fromJson("{\"product\":{\"product_id\":\"1002\"},\"variant_id\":\"4004\",\"quantity\":1}", ShoppingCartItem.class)));
        assertEquals("132.00", await(m -> new CartListSender(35, m, context, lines).execute()).getString(context.getString(R.string.total_price)));
    }

    private String due(Bundle reply) {
        return reply.getString(context.getString(R.string.total_price));
    }

    @Test
    public void aDiscountCodeAndAGiftCardComeOffTheTotalAndGoAgain() throws Exception {
        startCheckout();
        String coupon = context.getString(R.string.coupon);
        String giftCard = context.getString(R.string.tag_gift_card);

        assertEquals("118.80", due(await(m -> new ApplyCouponTask(35, m, context, request(coupon, "SAVE10")).applyCoupon())));
        assertEquals("12.00", SDKUtility.getInstance(context).getLocalDiscount().amount);
        assertEquals("88.80", due(await(m -> new ApplyGiftCardTask(35, m, context, request(giftCard, "GIFT-CARD-4321")).applyGiftCard())));
        Checkout.GiftCard card = SDKUtility.getInstance(context).getCheckoutNew().giftCards.get(0);
        assertEquals(30f, card.amount.floatValue(), 0f);

        assertEquals("102.00", due(await(m -> new RemoveCouponTask(35, m, context, new Bundle()).removeCoupon())));
        assertNull(SDKUtility.getInstance(context).getLocalDiscount());
        String cardJson = new Gson().toJson(card);
        assertEquals("132.00", due(await(m -> new RemoveGiftCardTask(35, m, context, request(giftCard, cardJson)).removeGiftCard())));
    }

    @Test
    public void anUnknownCodeIsRefused() throws Exception {
        startCheckout();

        Bundle refused = await(m -> new ApplyCouponTask(35, m, context, request(context.getString(R.string.coupon), "NOPE")).applyCoupon());

        assertFalse(refused.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.msg_invalid_coupon), refused.getString(context.getString(R.string.message)));
        assertNull(SDKUtility.getInstance(context).getLocalDiscount());
    }

    @Test
    public void theAddressesRatesAreOfferedAndTheChosenOneIsCharged() throws Exception {
        startCheckout();
        SDKUtility.graphClient().send("PUT", "/admin/checkouts/" + SDKUtility.getInstance(context).getCheckoutNew().token + ".json",
                new JSONObject("{\"checkout\":{\"shipping_address\":{\"country\":\"United States\"}}}"));
        String list = context.getString(R.string.list);

        ArrayList<Checkout.ShippingRate> rates = (ArrayList<Checkout.ShippingRate>) await(m ->
                new ShippingChargeTask(35, m, context, list, new Bundle()).execute()).getSerializable(list);
        assertEquals(2, rates.size());
        assertEquals("express", rates.get(1).id);

        String set = context.getString(R.string.set_shipping_charge);
        Bundle chosen = await(m -> new ShippingChargeTask(35, m, context, set, rates.get(1)).execute());
        assertEquals("express", chosen.getString(context.getString(R.string.shipping_charge_id)));
        assertEquals("147.00", SDKUtility.getInstance(context).getCheckoutNew().totalPrice);
    }

    private Bundle payByCard() throws Exception {
        Bundle card = request(context.getString(R.string.card_number), "4242424242424242");
        return await(m -> new CardDetailsTask(35, m, context, card).execute());
    }

    private JSONObject paymentResult() throws Exception {
        Bundle result = await(m -> new AdminRequest(35, m, context, new JSONObject(), true).execute());
        return new JSONObject(result.getString(context.getString(R.string.config)));
    }

    @Test
    public void aPaidCheckoutBecomesAnOrderAndClearsTheCart() throws Exception {
        CartManager cart = new CartManager(context);
        String cartId = cart.getCartId();
        startCheckout();
        server.data().getAsJsonObject("payments").addProperty("paid", true);

        String orderId = payByCard().getString(context.getString(R.string.order_id));

        JsonArray orders = server.data().getAsJsonArray("orders");
        assertEquals(orderId, orders.get(orders.size() - 1).getAsJsonObject().get("id").getAsString());
        assertTrue(cart.canClearCart());
        assertNotEquals(cartId, cart.getCartId());
        JSONObject config = paymentResult();
        assertEquals(orderId, config.getString(context.getString(R.string.order_id)));
        assertEquals(context.getString(R.string.title_thank_you), config.getString(context.getString(R.string.title)));
    }

    @Test
    public void anUnpaidPaymentIsDeclinedAndLeavesTheCheckoutOpen() throws Exception {
        CartManager cart = new CartManager(context);
        String cartId = cart.getCartId();
        startCheckout();

        Bundle declined = payByCard();

        assertFalse(declined.getBoolean("REQUEST_STATUS"));
        assertEquals("The payment was declined.", declined.getString(context.getString(R.string.tag_payment_failure)));
        assertFalse(cart.isCheckoutReady());
        assertEquals(cartId, cart.getCartId());
        assertEquals(context.getString(R.string.title_payment_fail), paymentResult().getString(context.getString(R.string.title)));
    }

    @Test
    public void theWishListMarksProductsTheShopNoLongerHas() throws Exception {
        ArrayList<WishListItem> items = new ArrayList<>();
        for (String id : new String[]{"1002", "1999"}) {
            WishListItem item = new WishListItem();
            item.setProduct(new Gson().fromJson("{\"product_id\":\"" + id + "\"}", ProductModel.class));
            item.setIsAvailable_onStore(true);
            items.add(item);
        }

        Bundle sent = await(m -> new WishListReplySender(35, m, context, items).send());

        ArrayList<WishListItem> list = (ArrayList<WishListItem>) sent.getSerializable(context.getString(R.string.list));
        assertEquals("Denim Jacket", list.get(0).getProduct().getTitle());
        assertEquals(2, list.size());
        assertFalse(new Gson().toJsonTree(list.get(1)).getAsJsonObject().get("isAvailable_onStore").getAsBoolean());
    }
}
