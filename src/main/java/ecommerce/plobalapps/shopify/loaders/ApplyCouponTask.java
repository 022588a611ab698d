package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.LocalDiscount;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONObject;

/**
 * Applies the discount code the request carries (under "coupon") to the checkout in progress; the
 * shop takes it off the total and the code becomes the checkout's LocalDiscount. Replies with the
 * request's TAG and the new amount due under total_price; a code the shop refuses replies
 * REQUEST_STATUS false with msg_invalid_coupon.
 */
public class ApplyCouponTask extends CheckoutTask {

    private final Bundle request;

    public ApplyCouponTask(int what, Messenger replyTo, Context context, Bundle request) {
        super(what, replyTo, context);
        this.request = request;
    }

    public void applyCoupon() {
        // Every failure, network errors included, is answered with msg_invalid_coupon.
        run(R.string.msg_invalid_coupon, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                JSONObject body = new JSONObject().put("discount_code", request.getString(context.getString(R.string.coupon)));
                JSONObject answer = SDKUtility.graphClient().post(checkoutPath("/discount.json"), body);
                // The checkout is kept before applied_discount is read. If that part is missing,
                // the reply is a failure but the new checkout stays stored.
                Checkout checkout = storeCheckout(answer);
                JSONObject applied = answer.getJSONObject("checkout").getJSONObject("applied_discount");
                LocalDiscount discount = new LocalDiscount();
                discount.code = applied.getString("code");
                discount.amount = applied.getString("amount");
                discount.applied = true;
                // Replaces whatever local discount was kept before.
                SDKUtility.getInstance(context).setLocalDiscount(discount);
                // The request's TAG is echoed so the caller can match this reply to its request.
                reply.putString("TAG", request.getString("TAG"));
                reply.putString(context.getString(R.string.total_price), checkout.totalPrice);
            }
        });
    }
}
