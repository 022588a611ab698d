/*
 * Inside CheckoutTask.run, sends a DELETE for the checkout's discount and stores the checkout the
 * shop returns. It then drops the locally kept discount and answers with the request's TAG and the
 * new total.
 */
package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * Takes the discount code off the checkout in progress. Replies with the request's TAG and the new
 * amount due under total_price.
 */
public class RemoveCouponTask extends CheckoutTask {

    private final Bundle request;

    public RemoveCouponTask(int what, Messenger replyTo, Context context, Bundle request) {
        super(what, replyTo, context);
        this.request = request;
    }

    public void removeCoupon() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // The local discount is reset only after this call returns, so a failed DELETE
                // leaves it in place. total_price comes from this returned checkout, not from
                // anything cached.
                Checkout checkout = storeCheckout(SDKUtility.graphClient().send("DELETE", checkoutPath("/discount.json"), null));
                SDKUtility.getInstance(context).setLocalDiscount(null);
                reply.putString("TAG", request.getString("TAG"));
                reply.putString(context.getString(R.string.total_price), checkout.totalPrice);
            }
        });
    }
}
