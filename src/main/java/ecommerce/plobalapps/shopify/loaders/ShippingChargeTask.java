/*
 * One task with two modes chosen by requestType, run inside CheckoutTask.run. "list" fetches the
 * shop's shipping rates for the checkout in progress, converts them to Checkout.ShippingRate with
 * Gson, and returns them with the given order details. Any other type sets the given rate as the
 * checkout's shipping line and answers with the id the returned checkout holds. Each constructor
 * fills only the field its mode reads.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONObject;

/**
 * The shipping of the checkout in progress. For "list": the rates the shop offers for the
 * checkout's address, under "list", with the order details given, under cart_order_details. For
 * set_shipping_charge: the given rate becomes the checkout's, and its id is answered under
 * shipping_charge_id. Replies carry the request type as TAG.
 */
public class ShippingChargeTask extends CheckoutTask {

    private final String requestType;
    /**
     * Set only by the order-details constructor, for the "list" mode; otherwise null.
     */
    private Bundle orderDetails;
    /**
     * Set only by the rate constructor. Any requestType other than "list" reads it, so it must
     * come from that constructor.
     */
    private Checkout.ShippingRate shippingRate;

    public ShippingChargeTask(int what, Messenger replyTo, Context context, String requestType, Bundle orderDetails) {
        super(what, replyTo, context);
        this.requestType = requestType;
        this.orderDetails = orderDetails;
    }

    public ShippingChargeTask(int what, Messenger replyTo, Context context, String requestType, Checkout.ShippingRate shippingRate) {
        super(what, replyTo, context);
        this.requestType = requestType;
        this.shippingRate = shippingRate;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                reply.putString("TAG", requestType);
                // The comparison ignores case against the resource string for list. Every other
                // value, set_shipping_charge included, takes the else branch.
                if (requestType.equalsIgnoreCase(context.getString(R.string.list))) {
                    String rates = SDKUtility.graphClient().get(checkoutPath("/shipping_rates.json"))
                            .getJSONArray("shipping_rates").toString();
                    // The TypeToken keeps the element type that erasure would drop, so each JSON
                    // rate becomes a Checkout.ShippingRate.
                    ArrayList<Checkout.ShippingRate> list = new Gson().fromJson(rates,
                            new TypeToken<ArrayList<Checkout.ShippingRate>>() { }.getType());
                    reply.putSerializable(context.getString(R.string.list), list);
                    // The order details go back unchanged alongside the rates.
                    reply.putBundle(context.getString(R.string.cart_order_details), orderDetails);
                } else {
                    JSONObject body = new JSONObject().put("checkout",
                            new JSONObject().put("shipping_line", new JSONObject().put("handle", shippingRate.id)));
                    Checkout checkout = storeCheckout(SDKUtility.graphClient().send("PUT", checkoutPath(".json"), body));
                    // The answered id is read from the checkout the shop returns, not from the
                    // rate that was sent.
                    reply.putString(context.getString(R.string.shipping_charge_id), checkout.shippingRate.id);
                }
            }
        });
    }
}
