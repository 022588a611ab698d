package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.BuyClientExecutors;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.product.ProductParser;
import ecommerce.plobalapps.shopify.query.CartManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.helper.AppDataHandler;
import privaza.android.baselib.model.ProductModel;

/**
 * What the cart and checkout loaders share: each runs off the main thread on the shop client's
 * executor, works on the checkout in progress through the shop's /admin/checkouts/ paths, and
 * answers the Messenger it was given with the request's what.
 */
abstract class CheckoutTask {

    /** The work of one request; it fills the reply, and anything it throws is answered as a failure. */
    interface Work {
        void run(Bundle reply) throws Exception;
    }

    protected final int what;
    protected final Messenger replyTo;
    protected final Context context;

    CheckoutTask(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
    }

    /**
     * Runs work and sends its reply with REQUEST_STATUS true; a failure sends REQUEST_STATUS false
     * and the failure text under "message".
     */
    protected void run(final int failureMessage, final Work work) {
        BuyClientExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle reply = new Bundle();
                // Set first. Work may set it false without throwing, as pay does, and that stands.
                reply.putBoolean("REQUEST_STATUS", true);
                try {
                    work.run(reply);
                } catch (Exception e) {
                    // Whatever work put in the reply before throwing stays. Only status and
                    // message are set.
                    reply.putBoolean("REQUEST_STATUS", false);
                    reply.putString(context.getString(R.string.message), context.getString(failureMessage));
                }
                // Exactly one reply is sent per run, success or failure.
                Reply.send(context, replyTo, what, reply, CheckoutTask.this);
            }
        });
    }

    /** The shop's products with the given ids (comma separated) as it has them now, by id. */
    protected HashMap<String, ProductModel> readProducts(String productIds, String sourceScreen) throws Exception {
        // Ids are appended as given, e.g. "1,2".
        JSONArray products = SDKUtility.graphClient().get(LibConstants.URL.SINGLE_PRODUCT_URL + productIds)
                .getJSONArray("products");
        ProductParser parser = new ProductParser(context);
        HashMap<String, ProductModel> found = new HashMap<>();
        for (int i = 0; i < products.length(); i++) {
            ProductModel product = parser.parseProduct(products.getJSONObject(i), sourceScreen);
            // Unparsed products are dropped. A repeated id keeps the last one.
            if (product != null) {
                found.put(product.getProduct_id(), product);
            }
        }
        return found;
    }

    /** The shop path of the checkout in progress, with suffix (e.g. ".json"). */
    protected String checkoutPath(String suffix) {
        // With no checkout in progress, reading token throws NullPointerException. run answers
        // that as a failure.
        return LibConstants.URL.CHECKOUT_ADMIN_URL + SDKUtility.getInstance(context).getCheckoutNew().token + suffix;
    }

    /**
     * Keeps the shop's answer {"checkout": …} as the checkout in progress. When it is newly
     * completed into an order and was made from the cart (not a buy-now item), the cart is
     * dropped, stored and in memory, and a new empty one begins: the old one has become that order.
     */
    protected Checkout storeCheckout(JSONObject answer) throws Exception {
        SDKUtility sdk = SDKUtility.getInstance(context);
        Checkout previous = sdk.getCheckoutNew();
        Checkout checkout = new Gson().fromJson(answer.getJSONObject("checkout").toString(), Checkout.class);
        // Carried from the previous checkout so each new answer keeps whether it came from the
        // cart.
        checkout.fromCart = previous != null && previous.fromCart;
        sdk.setCheckoutNew(checkout);
        // Only the step from no order id to an order id counts. Re-reading a completed checkout
        // does not clear a newer cart.
        boolean newlyOrdered = !TextUtils.isEmpty(checkout.orderId) && (previous == null || TextUtils.isEmpty(previous.orderId));
        if (newlyOrdered && checkout.fromCart) {
            CartManager cart = new CartManager(context);
            cart.clearCart();
            AppDataHandler.getInstance(context).clearCart();
            // The new empty cart's id is taken after clearCart.
            AppDataHandler.getInstance(context).setCartId(cart.getCartId());
        }
        return checkout;
    }

    /**
     * Pays the checkout in progress: the payment (card or wallet token) goes to the payment service
     * the checkout names; once paid, the shop completes the checkout into an order. A declined
     * payment replies REQUEST_STATUS false with the service's text under tag_payment_failure.
     */
    protected void pay(Bundle reply, JSONObject payment) throws Exception {
        Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
        // The amount is the total from the last stored answer.
        JSONObject body = new JSONObject().put("checkout_token", checkout.token).put("amount", checkout.totalPrice)
                .put("payment", payment);
        Request request = new Request.Builder().url(checkout.paymentUrl)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        JSONObject session;
        // The response is closed by try-with-resources. A body that is not JSON throws and run
        // answers it as a failure.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            session = new JSONObject(response.body().string());
        }
        // Any status other than "paid", missing included, counts as declined.
        if (!"paid".equals(session.optString("status"))) {
            // Returns normally, so run keeps this false and adds no "message".
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString(context.getString(R.string.tag_payment_failure), session.optString("message"));
            return;
        }
        // The session id ties the completion to this payment.
        JSONObject complete = new JSONObject().put("payment", new JSONObject().put("session_id", session.getString("id")));
        // storeCheckout clears the cart here when the completion makes the order.
        Checkout completed = storeCheckout(SDKUtility.graphClient().post(checkoutPath("/complete.json"), complete));
        reply.putString(context.getString(R.string.order_id), completed.orderId);
    }
}
