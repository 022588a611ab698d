package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import org.json.JSONObject;

/**
 * Applies the gift card whose code the request carries (under tag_gift_card) to the checkout in
 * progress; the shop takes its balance, up to the amount due, off the total. Replies with the
 * request's TAG and the new amount due under total_price; a card the shop refuses replies
 * REQUEST_STATUS false with msg_invalid_gift_card.
 */
public class ApplyGiftCardTask extends CheckoutTask {

    private final Bundle request;

    public ApplyGiftCardTask(int what, Messenger replyTo, Context context, Bundle request) {
        super(what, replyTo, context);
        this.request = request;
    }

    public void applyGiftCard() {
        // Every failure, network errors included, is answered with msg_invalid_gift_card.
        run(R.string.msg_invalid_gift_card, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // Body shape: {"gift_card": {"code": …}}.
                JSONObject body = new JSONObject().put("gift_card",
                        new JSONObject().put("code", request.getString(context.getString(R.string.tag_gift_card))));
                // The checkout is stored before replying, so total_price is the amount due after
                // the card.
                Checkout checkout = storeCheckout(SDKUtility.graphClient().post(checkoutPath("/gift_cards.json"), body));
                reply.putString("TAG", request.getString("TAG"));
                reply.putString(context.getString(R.string.total_price), checkout.totalPrice);
            }
        });
    }
}
