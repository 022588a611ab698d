package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Messenger;

/**
 * The logged-in customer's addresses (TAG list), as AddressRequest answers them; the default one
 * is kept in AppDataHandler.
 */
public class AddressListRequest extends AddressRequest {

    public AddressListRequest(int what, Messenger messenger, Context context, String tag) {
        // No address is given: owner() is overridden below, so address is never read for the
        // owner. The tag still picks the operation.
        super(what, messenger, context, null, tag);
    }

    @Override
    String owner() {
        return token();
    }

    @Override
    boolean isCustomer() {
        // So the default address from the answer is stored in AppDataHandler.
        return true;
    }
}
