package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONObject;

/**
 * Asks the shop's admin paths whether the checkout in progress has become an order (it may have
 * been paid on the shop's web checkout) and keeps the answer. As a payment result (request 28)
 * it completes the given config with the order id and a thank-you, or with a payment-failed title,
 * and replies {TAG config, config}; otherwise (request 16) it replies ID tag_admin with
 * REQUEST_STATUS telling whether the order is there, and its order_id.
 */
public class AdminRequest extends CheckoutTask {

    /**
     * Filled in place when paymentResult is true: the caller's own object gains the order and
     * message keys.
     */
    private final JSONObject config;
    private final boolean paymentResult;

    public AdminRequest(int what, Messenger replyTo, Context context, JSONObject config, boolean paymentResult) {
        super(what, replyTo, context);
        this.config = config;
        this.paymentResult = paymentResult;
    }

    public void execute() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // storeCheckout also clears the cart when this read first shows an order on a
                // checkout made from the cart. A poll can therefore end the cart.
                Checkout checkout = storeCheckout(SDKUtility.graphClient().get(checkoutPath(".json")));
                // A null or empty order id both count as not yet ordered.
                boolean ordered = !TextUtils.isEmpty(checkout.orderId);
                if (paymentResult) {
                    if (ordered) {
                        config.put(context.getString(R.string.order_id), checkout.orderId);
                        config.put(context.getString(R.string.message), context.getString(R.string.payment_success));
                        config.put(context.getString(R.string.title), context.getString(R.string.title_thank_you));
                    } else {
                        config.put(context.getString(R.string.message), context.getString(R.string.msg_payment_pending));
                        config.put(context.getString(R.string.title), context.getString(R.string.title_payment_fail));
                    }
                    reply.putString("TAG", context.getString(R.string.config));
                    reply.putString(context.getString(R.string.config), config.toString());
                } else {
                    reply.putBoolean("REQUEST_STATUS", ordered);
                    reply.putString("ID", context.getString(R.string.tag_admin));
                    // Null or empty when ordered is false.
                    reply.putString(context.getString(R.string.order_id), checkout.orderId);
                }
            }
        });
    }
}
