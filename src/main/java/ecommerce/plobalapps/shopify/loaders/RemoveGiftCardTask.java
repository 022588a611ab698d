package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * Takes a gift card off the checkout in progress: the request carries the card as the order
 * details line shows it (its JSON, under tag_gift_card). Replies with the request's TAG and the
 * new amount due under total_price.
 */
public class RemoveGiftCardTask extends CheckoutTask {

    private final Bundle request;

    public RemoveGiftCardTask(int what, Messenger replyTo, Context context, Bundle request) {
        super(what, replyTo, context);
        this.request = request;
    }

    public void removeGiftCard() {
        run(R.string.unexpected_error, new Work() {
            @Override
            public void run(Bundle reply) throws Exception {
                // A missing tag_gift_card gives null here, since Gson returns null for null input.
                // The id lookup then fails the task.
                Checkout.GiftCard giftCard = new Gson().fromJson(request.getString(context.getString(R.string.tag_gift_card)),
                        Checkout.GiftCard.class);
                // Only the card's id is used, to name the card in the path.
                Checkout checkout = storeCheckout(SDKUtility.graphClient().send("DELETE",
                        checkoutPath("/gift_cards/" + giftCard.id + ".json"), null));
                reply.putString("TAG", request.getString("TAG"));
                reply.putString(context.getString(R.string.total_price), checkout.totalPrice);
            }
        });
    }
}
