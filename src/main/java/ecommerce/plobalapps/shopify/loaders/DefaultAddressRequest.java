package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Messenger;

import privaza.android.baselib.model.AddressModel;

/**
 * As AddressRequest, for the logged-in customer's addresses: an added or updated address becomes
 * the customer's default address, which is kept in AppDataHandler.
 */
public class DefaultAddressRequest extends AddressRequest {

    public DefaultAddressRequest(int what, Messenger messenger, Context context, AddressModel address, String tag) {
        super(what, messenger, context, address, tag);
    }

    @Override
    String owner() {
        // The token's query with default=true added, so the shop makes an added or updated address
        // the default.
        return token() + "&default=true";
    }

    @Override
    boolean isCustomer() {
        return true;
    }
}
